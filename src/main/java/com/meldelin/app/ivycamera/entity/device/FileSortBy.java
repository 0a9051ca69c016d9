package com.meldelin.app.ivycamera.entity.device;

import com.meldelin.creative.library.p2p.entity.BaseFile;

import java.util.Comparator;

/**
 * Comparator over BaseFile that orders by size, modification time, type code or name according to
 * sortBy, then flips the sign when descending.
 */
public class FileSortBy implements Comparator<BaseFile> {

    private FileSortType sortBy;
    private boolean isAsc = true;


    public FileSortType getSortBy() {
        return sortBy;
    }

    public void setSortBy(FileSortType sortBy) {
        this.sortBy = sortBy;
    }

    public boolean isAsc() {
        return isAsc;
    }

    public void setAsc(boolean isAsc) {
        this.isAsc = isAsc;
    }

    public FileSortBy(FileSortType sortBy, boolean isAsc) {
        super();
        this.sortBy = sortBy;
        this.isAsc = isAsc;
    }

    @Override
    public int compare(BaseFile f,BaseFile s) {
        long result = 0L;
        // A null or SORT_BY_NAME sortBy falls through to the final case-insensitive name
        // comparison.
        if(FileSortType.SORT_BY_SIZE==sortBy){
            result=f.getSize()-s.getSize();
        }else if(FileSortType.SORT_BY_TIME==sortBy){
            result=f.getModifyDateTime()-s.getModifyDateTime();
        }else if(FileSortType.SORT_BY_TYPE==sortBy){
            result=f.getType().getType()-s.getType().getType();
        }else{
            result=f.getName().compareToIgnoreCase(s.getName());
        }
        // only the sign matters; casting a large long difference to int could flip it
        int ret = Long.signum(result);
        // Example: sizes 10 and 3 give result 7 and ret 1; with isAsc false ret becomes -1,
        // putting the larger file first.
        if(!isAsc){
            ret=-ret;
        }
        return ret;
    }
}
