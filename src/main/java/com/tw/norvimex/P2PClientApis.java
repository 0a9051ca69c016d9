/*
 * Runs file transfers over a plain TCP socket to a peer server: thumbnail downloads, ranged
 * downloads and resumable uploads. Each public transfer method registers itself through increTask,
 * checks its arguments, connects to the endpoint chosen by setMode, sends a Gson-serialized
 * P2PRequest and then follows its own exchange of size text, JSON replies, raw bytes and "ok"
 * acknowledgements. Downloads to a path are written into a hidden dot-prefixed temp file, which is
 * copied over the target only once the expected byte count has arrived. Progress reaches the
 * IStatusListener through the notify helpers and, for download and upload, through a NotifyTask
 * that ticks once a second on the shared Timer. destroy clears isRunning, so new calls are refused
 * and the download and upload loops exit, and then waits for the running count to drop.
 */
package com.tw.norvimex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.meldelin.creative.library.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PClientApis {
    /**
     * Only thumbnail sources that start with this prefix pass checkForDownloadThumbs.
     */
    public static final String CAMERA_PATH = "/.camera";
    public static final int NETWORK_MODE_WLAN = 0;
    public static final int NETWORK_MODE_LOCAL = 1;
    /**
     * This port and the loopback address below form the endpoint for WLAN mode, and setMode
     * restores them for any mode other than NETWORK_MODE_LOCAL.
     */
    private static final int P2P_DEFAULT_SERVER_PORT = 12345;
    private static final String LLY_SERVER_IP = "127.0.0.1";
    /**
     * Sets the size of every receive and read buffer. In download it is also the unit of
     * acknowledgement: "ok" is sent each time the running total reaches an exact multiple of it.
     */
    private static final int SIZE_1M = 1024 * 1024;
    /**
     * Milliseconds. Serves both as the socket connect timeout and as the upper bound on how long
     * destroy waits for running transfers.
     */
    private static final int CONNECTION_TIME_OUT = 30000;
    public static final int ERROR_P2P_FAIL_UNKNOWN = -1;
    public static final int ERROR_P2P_IS_NOT_RUNNING = -3;
    private static final String TAG = "P2PClientApis";
    private static final String UPLOAD = "upload";
    private static final String DOWNLOAD = "download";
    private static final String DOWNLOAD_THUMBS = "download_thumbs";
    
    /**
     * Gate checked by increTask, readResponse and the download and upload loops. destroy sets it
     * to false, and download is the only method that sets it back to true.
     */
    private boolean isRunning = true;
    /**
     * Number of transfers between a successful increTask and the matching decreTask. Every early
     * return after increTask calls decreTask, so the count balances.
     */
    private int runningCount = 0;
    /**
     * Shared by all transfers for their NotifyTasks. destroy cancels it and nulls it, and download
     * and upload create a new one when they find it null.
     */
    private Timer mTimer = null;
    /**
     * Created lazily by getHander, and only when destroy has to wait for running tasks.
     */
    private HandlerThread thread;
    private Handler handler;
    private int mMode = NETWORK_MODE_WLAN;
    private String mServerIp = LLY_SERVER_IP;
    private int mServerPort = P2P_DEFAULT_SERVER_PORT;
    
    /**
     * isRunning is already true from its initializer. Setting it here as well keeps a fresh
     * instance accepting tasks.
     */
    public P2PClientApis() {
    	this.isRunning = true;
    	mTimer = new Timer();
	}
    
    public int getmServerPort() {
		return mServerPort;
	}

	public void setmServerPort(int mServerPort) {
		this.mServerPort = mServerPort;
	}

	/**
	 * Cancelling the timer stops every scheduled NotifyTask. Clearing isRunning makes the download
	 * and upload loops stop at their next check. waitResourceRelease then blocks the caller for up
	 * to CONNECTION_TIME_OUT while those tasks finish.
	 */
	public void destroy(){
    	log("destroy begin.");
    	if(mTimer != null){
    		mTimer.cancel();
    		mTimer = null;
    	}
    	if(this.runningCount > 0){
    		log("destroy begin, runningCount: " + this.runningCount);
    		this.isRunning = false;
        	waitResourceRelease();	
    	} else {
    		log("not found task running, quit directly.");
    	}
    	log("destroy end.");
    }
    
    /**
     * Builds a background looper the first time it is called. The delayed message posted in
     * waitResourceRelease runs here after 30 s, forces runningCount to 0 and quits the thread, so
     * a transfer stuck in a blocking socket call cannot hold the count up for good.
     */
    private Handler getHander(){
    	if(this.handler == null){
    		this.thread = new HandlerThread("Thread-P2PClientApis-destroy-daemon");
    		this.thread.start();
    		this.handler = new Handler(this.thread.getLooper()){
        		public void handleMessage(Message msg) {
        			runningCount = 0;
        			thread.quit();
        		};
        	};
    	}
    	return this.handler;
    }
    
    /**
     * Synchronized together with decreTask so that the isRunning check and the increment happen as
     * one step. Returns false, without counting, once destroy has cleared isRunning.
     */
    private synchronized  boolean increTask(){
    	log("increTask isRunning = " + isRunning);
    	if(!isRunning){
           	return false;
           }
    	runningCount++;
    	return true;
    }
    
    private synchronized void decreTask(){
    	runningCount--;
    }
    
    /**
     * Polls every 50 ms, so the loop gives up after 30000 / 50 = 600 sleeps even when runningCount
     * never reaches 0.
     */
    private void waitResourceRelease(){
        int delay = 50;
    	getHander().sendEmptyMessageDelayed(0, CONNECTION_TIME_OUT);  //add a exception handler: in case p2p connection blocks 30s
    	int wait_total = 0;
    	while(runningCount > 0 && wait_total < CONNECTION_TIME_OUT){
    		wait_total += delay;
        	SystemClock.sleep(delay);
        }
    }

    /**
     * In local mode the caller's ip and port are used as given. Any other mode value falls back to
     * the default loopback endpoint, while mMode still stores the value passed in.
     */
    public void setMode(int mode, String ip, int port){
    	mMode= mode;
    	if(mode == NETWORK_MODE_LOCAL){
    		mServerIp=ip;
    		mServerPort=port;
    	}else{
    		mServerIp=LLY_SERVER_IP;
    		mServerPort=P2P_DEFAULT_SERVER_PORT;
    	}
    }
    
    public int getMode(){
    	return mMode;
    }
    
    /**
     * Streams a thumbnail into the caller's OutputStream. The server first answers with the size
     * as decimal text, the client replies "ok", and raw bytes follow until that many have arrived.
     * The caller's stream is flushed but left open.
     */
    public void downloadThumbs(String source, OutputStream bos, IStatusListener listener) {
        if(!increTask()){
        	notifyFailure(listener, 0, ERROR_P2P_IS_NOT_RUNNING, "P2P Task is not running.");
           	return;
        }
       
        log("start downloadThumbs");

        Socket socket = new Socket();
        DataInputStream in = null;
        DataOutputStream out = null;

        // This check comes after increTask, so decreTask must run here or runningCount would stay
        // raised and destroy would wait out its full timeout.
        if(source == null || bos == null){
        	decreTask();
        	return;
        }

        try {
            // Connect to remote device
            InetSocketAddress socketAddr = new InetSocketAddress(mServerIp, mServerPort);
            socket.connect(socketAddr, CONNECTION_TIME_OUT);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            
            P2PRequest req = new P2PRequest();
            req.setMethod(DOWNLOAD_THUMBS);
            req.setSource(source);
            
            Gson gson = new Gson();
            String sendData = gson.toJson(req);

            int len = 0;
            long recv_total = 0;
            byte[] recvBuf = new byte[SIZE_1M] ;

            //send download request
            log("downloadThumbs : send request");
            // The request is the bare JSON text with no length prefix or terminator, so the server
            // has to find its end by itself.
            out.write(sendData.getBytes(), 0, sendData.getBytes().length);

            log("downloadThumbs: read size");
            String recv;
            long size = 0;
            // When this block is skipped, or the stream has already ended, size stays 0. In that
            // case the first received chunk already meets recv_total >= size and the loop stops
            // after one chunk.
            if(isRunning && !listener.isStop()){
            	len = in.read(recvBuf);
            	if(len != -1){
            		recv = new String(recvBuf, 0, len);
            		log("recv = " + recv);
            		// The whole first read is taken as the size. A non-numeric reply throws
            		// NumberFormatException, which the generic catch below logs.
            		size = Integer.parseInt(recv); //get the file size
            		log("downloadThumbs: size = " + size);

            		if(size == 0) {
            			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "server have not thumbsnail");
            			release(in, out, socket, null);
            			log("server have not thumbsnail");
            			log("exit downloadThumbs");
            			return;
            		}
            	}
            }

            log("downloadThumbs: send ok");
            // Tells the server to start sending the file body after the size.
            out.write("ok".getBytes(), 0, "ok".getBytes().length);

            //start download from this point
            notifyStart(listener, size);
            log("downloadThumbs: read file");
            // Stops at the first read that brings the total to size or beyond. For example, with
            // size 3000 and reads of 2048 and 2048, it stops at 4096, and all 4096 bytes have
            // already been written to bos.
            while((len = in.read(recvBuf)) != -1){
                bos.write(recvBuf, 0, len);
                recv_total += len;
                if(recv_total >= size){
                	notifyFinish(listener, recv_total);
                	log("recv finish, so close socket");
                	break;
                }
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            log(e);
        } catch (Exception e) {
            e.printStackTrace();
            log(e);
        } finally {
            // Runs on every path after the size check, including the early return for size 0, so
            // the socket is closed and the task count released exactly once there.
            release(in, out, socket, null);
            decreTask();
        }
        log("exit downloadThumbs");
    }
    

    /**
     * Same exchange as the stream variant, but the bytes go into a hidden temp file beside the
     * target. onFinish fires only after that temp file has been copied over the target and
     * removed.
     */
    public void downloadThumbs(String source, String target, IStatusListener listener) {
      	if(!increTask()){
        	notifyFailure(listener, 0, ERROR_P2P_IS_NOT_RUNNING, "P2P Task is not running.");
           	return;
        }
       
       log("start downloadThumbs");

       Socket socket = new Socket();
       DataInputStream in = null;
       DataOutputStream out = null;
       RandomAccessFile raf = null;
       boolean isFinish = false;
       long recv_total = 0;

       if(!checkForDownloadThumbs(source, target, listener)){
   			decreTask();
   			return;
   		}

         // For target "dir/pic.jpg" this yields target_name "pic.jpg", target_path "dir" and
         // tmp_target "dir/.pic.jpg".
         String target_name =  target.substring(target.lastIndexOf("/")+1);
         String target_path =  target.substring(0, target.lastIndexOf("/"));
         String tmp_target = target_path + "/." + target_name;

       try {
           // Connect to remote device
    	   InetSocketAddress socketAddr = new InetSocketAddress(mServerIp, mServerPort);
           socket.connect(socketAddr, CONNECTION_TIME_OUT);
           out = new DataOutputStream(socket.getOutputStream());
           in = new DataInputStream(socket.getInputStream());
           
           P2PRequest req = new P2PRequest();
           req.setMethod(DOWNLOAD_THUMBS);
           req.setSource(source);
           
           Gson gson = new Gson();
           String sendData = gson.toJson(req);

           int len = 0;
           byte[] recvBuf = new byte[SIZE_1M] ;

           //send download request
           log("downloadThumbs : send request");
           out.write(sendData.getBytes(), 0, sendData.getBytes().length);

           log("downloadThumbs: read size");
           String recv;
           long size = 0;
           if(isRunning && !listener.isStop()){
           	len = in.read(recvBuf);
          
           	if(len != -1){
           		recv = new String(recvBuf, 0, len);
           		log("recv = " + recv);
           		size = Integer.parseInt(recv); //get the file size
           		log("downloadThumbs: size = " + size);

           		if(size == 0) {
           			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "server have not thumbsnail");
           			release(in,out,socket,raf);
               		log("server have not thumbsnail");
               		log("exit downloadThumbs");
           			return;
           		}
           	}
           }

           log("downloadThumbs: send ok");
           out.write("ok".getBytes(), 0, "ok".getBytes().length);

           //start download from this point
           notifyStart(listener, size);
           log("downloadThumbs: read file");
        
           // Mode "rwd" writes each file content update synchronously to the device.
           raf = new RandomAccessFile(tmp_target, "rwd");
           
           while((len = in.read(recvBuf)) != -1){
        	     raf.write(recvBuf, 0, len);
                 recv_total += len;
                 if(recv_total >= size){
                 	isFinish = true;
                 	log("recv finish, so close socket");
                 	break;
                 }
           }
           raf.close();
       } catch (IOException e) {
           e.printStackTrace();
           log(e);
       } catch (Exception e) {
           e.printStackTrace();
           log(e);
       } finally {
         	release(in,out,socket,raf);
         	// isFinish is set only when the size was reached. A temp file that still exists after
         	// moveFile means the copy or the delete failed, so this is reported as a failure
         	// rather than a finish.
         	if(isFinish){
         		moveFile(tmp_target, target, true);
         		if(new File(tmp_target).exists()){
         			notifyFailure(listener, recv_total, ERROR_P2P_FAIL_UNKNOWN, "Download move file fail.");
         		}else{
         			notifyFinish(listener, recv_total);
         		}
         	}else{
         		// Any incomplete thumbnail is thrown away, so a later call starts over from an
         		// empty temp file.
         		deleteFile(tmp_target);
         	}
            decreTask();
       }
       log("exit downloadThumbs");
    }

    
    /**
     * Returns false without telling the listener when source or target is null or when source is
     * outside CAMERA_PATH. Only a failed directory creation is reported. The target's parent
     * directory is created here as a side effect before the prefix check.
     */
    private boolean checkForDownloadThumbs(String source, String target, IStatusListener listener) {
   		boolean isAccess = true;
   		if(source == null || target == null){
   			return false;
   		}
   		//make sure the download target file can access
   		String path = target.substring(0, target.lastIndexOf("/"));
   		File f = new File(path);
   		// mkdirs also creates any missing ancestors. Its false result is treated as a target that
   		// cannot be written.
   		if(!f.exists()&&!f.isDirectory()) {
   			isAccess = f.mkdirs();
   			log("make new dir path = " + path);
   			if(!isAccess){
   				notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "can not access download target file");
   				return false;
   			}
   		}

   		if(source.startsWith(CAMERA_PATH) == false){//not a camera folder
   			return false;
   		}
   		return true;
   	}
    
    
    /**
     * Resumable ranged download. The request carries size and download_offset. A JSON response
     * with result_code 0 is followed by raw bytes, which are written into the temp file starting
     * at the offset. The client sends "ok" after every full 1 MB it receives.
     */
    public void download(String source, String target, long size, long download_offset, final IStatusListener listener) {
    	// Each rejected call increments count. Once more than three calls have been refused, the
    	// next call switches isRunning back on. A failed parameter check only ends that call
    	// (see below) and leaves isRunning as it is.
    	if(count>3){
        	isRunning = true;
        	count = 0;
        }
    	 if(!increTask()){
    		 count++;
         	 notifyFailure(listener, download_offset, ERROR_P2P_IS_NOT_RUNNING, "P2P Task is not running.");
            	return;
         }
    	 count = 0;
        log("start download");
        Socket socket = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        RandomAccessFile raf = null;
        boolean isFinish = false;
        // Each call gets its own NotifyTask, so parallel downloads report progress separately
        // while sharing one Timer.
        NotifyTask notifyTask = new NotifyTask(listener);
        
        int len = 0;
        long recv_total = 0;
        // Progress is counted against the whole file. For example, resuming at 4096 of 10000
        // starts reporting from 4096 rather than 0.
        long all_recv_total = download_offset;

        if(!checkForDownload(source, target, size, download_offset, listener)){
        	// Only this call ends; the shared flag is left as it is, so other transfers go on.
        	log("download exit: params not correct");
        	decreTask();
			return;
		}
        
        String target_name =  target.substring(target.lastIndexOf("/")+1);
        String target_path =  target.substring(0, target.lastIndexOf("/"));
        // A stop or an exception leaves this temp file in place. Since "rwd" does not truncate an
        // existing file, a later call with a non-zero offset writes on into the same file after
        // setLength and seek.
        String tmp_target = target_path + "/." + target_name;

    	int returnCode = 0;

        try {
        	socket = new Socket();
        	
            // Connect to remote device
            InetSocketAddress socketAddr = new InetSocketAddress(mServerIp, mServerPort);
            socket.connect(socketAddr, CONNECTION_TIME_OUT);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());

            P2PRequest req = new P2PRequest();
            req.setDownload_offset(download_offset);
            req.setMethod(DOWNLOAD);
            req.setSize(size);
            req.setSource(source);
            req.setTarget(target);
            
            Gson gson = new Gson();
            String sendData = gson.toJson(req);

            out.write(sendData.getBytes(), 0, sendData.getBytes().length);
            // The JSON response is read straight after this, so the request has to leave the
            // buffer first.
            out.flush();
            log("send request = " + req);
            
            // Blocks until a full JSON object arrives or the stream ends. On end of stream it
            // returns a default P2PResponse.
            P2PResponse response = readResponse(size, in);
            log("download response = " + response);
            if(response.getResult_code()==0){
            	notifyTask.setFileSize(size);
            	if(mTimer==null){
            		mTimer = new Timer();
            	}
            	// The first tick fires at once and then every 1000 ms. The task cancels itself
            	// once progress equals the file size, and the finally block cancels it in any
            	// case.
            	mTimer.schedule(notifyTask, 0, 1000);
            	 notifyTask.setProgress(download_offset);
            	
	            raf = new RandomAccessFile(tmp_target, "rwd");
	            //allocate the space for the download file
	            raf.setLength(size);
	            raf.seek(download_offset);
	
	            byte[] recvBuf = new byte[SIZE_1M] ;
	
	            notifyStart(listener, size);
	            
	            // Hands the open socket, streams and file to the listener.
	            listener.setInOut(in, out, socket, raf);
	            
	            int ok_counter =0;
	            
	            // Ends on end of stream, on reaching size, on a user stop, or when destroy clears
	            // isRunning. In that last case isFinish stays false and the temp file is kept.
	            while(isRunning){
	      
	            		 len = in.read(recvBuf);
		            	 if(len == -1){
		            		 break;
		            	 }
		            	 log("//1.-------isRunning"+isRunning+",len="+len);
		                 recv_total += len;
		                 all_recv_total += len;
		                 log("recv_total = " + recv_total + ", all_recv_total = " + all_recv_total);
		                
		                 notifyTask.setProgress(all_recv_total);
		                
		                 log("//1.-------read");
		                 raf.write(recvBuf, 0, len);
		                 log("//2.-------read"+download_offset + ",recv_total = " +recv_total+ ", size = " + size);
		               
		              
			                 // The offset is added because recv_total counts only this session.
			                 // With offset 4096 and size 10000, the loop ends once recv_total
			                 // reaches 5904.
			                 if(download_offset + recv_total >= size){
			                	 isFinish = true;
			                	 returnCode=0;
			                	 log("recv finish, so close socket");
			                	 break;
			                 }
			                 //request the next 1M after each full 1M received
			                 if(recv_total % SIZE_1M == 0){
			                	 log("---->send ok = " + ok_counter);
			                	 ok_counter++;
			                	 out.write("ok".getBytes(), 0, "ok".getBytes().length);
			                 }
		                 // Checked after the byte count, so a read that finishes the file is
		                 // reported as finished even when a stop was requested at the same time.
		                 if(!listener.isStop()){
		                	 continue;
		                 }else{
		                	 log("//1.-------stop by user");
		                	 returnCode = 0;
		                	 notifyStop(listener, all_recv_total);
		                	 log("recv stop, so close socket");
		                	 break;
		                 }
	           }
            }else{
            	log("//3.-------read");
            	// Passes the server's own code and message through. Only here is the temp file
            	// deleted, because the server refused the request.
            	notifyFailure(listener, download_offset, response.getResult_code(), response.getResult_msg());
            	deleteFile(tmp_target);
            }
        } catch (Exception e) {
        	// Any failure after connecting, including a failed connect, is reported with the bytes
        	// received so far, counting the starting offset.
        	returnCode = ERROR_P2P_FAIL_UNKNOWN;
        	notifyFailure(listener, all_recv_total,  returnCode, "Download exception fail.");
        	e.printStackTrace();
        	log(e);
		} finally {
			// Success is judged by the temp file being gone after moveFile. A stop request that
			// arrives without a finish is reported through notifyStop, which calls onStop only
			// while the listener still reports isStop.
			if(isFinish){
				moveFile(tmp_target, target, true);
				if(new File(tmp_target).exists()){
					notifyFailure(listener, all_recv_total, ERROR_P2P_FAIL_UNKNOWN, "Download move file fail.");
				}else{
					notifyFinish(listener, all_recv_total);
				}
			}else if(listener.isStop()){
				log("//2.-------stop by user");
           	 notifyStop(listener, all_recv_total);
           	listener.resume();      	 
			}
			
			// Cancelling before release stops progress ticks for a transfer whose streams are
			// about to close.
			notifyTask.cancel();
            release(in, out, socket, raf);
             
            decreTask();
        }
        log("download exit, all_recv_total: " + all_recv_total);
    }
    /**
     * Shared across calls, and reset to 0 by every download that increTask accepts.
     */
    int count = 0;
    
    /**
     * Sends a local file to the server, starting at upload_offset. After each chunk of up to 1 MB,
     * the client blocks until the server reports the byte position it has stored, as a JSON object
     * with a "position" field.
     */
    public void upload(String source, String target, long upload_offset, IStatusListener listener) {
        if(!increTask()){
     	   notifyFailure(listener, 0, ERROR_P2P_IS_NOT_RUNNING, "P2P Task is not running.");
        	return;
     }
        
        log("start upload");

    	if(!checkForUpload(source, target, upload_offset, listener)){
    		log("upload exit: params not correct");
    		decreTask();
			return;
		}

    	// Read after checkForUpload, which has already confirmed that the file exists and that the
    	// offset is below its length.
    	long size = (new File(source)).length();
        Socket socket = new Socket();
        DataInputStream in = null;
        DataOutputStream out = null;
        RandomAccessFile raf = null;

        long send_total = 0;
        // Starts at the offset so that it can be compared with the absolute positions the server
        // reports.
        long all_send_total = upload_offset; //this is the offset of the whole file
        long position = 0;
        NotifyTask notifyTask = new NotifyTask(listener);
		notifyTask.setFileSize(size);
		if(mTimer==null){
			mTimer = new Timer();
		}
		// The NotifyTask is scheduled before connecting, so progress ticks begin even when the
		// connection later fails.
		mTimer.schedule(notifyTask, 0, 1000);
		notifyTask.setProgress(upload_offset);
        try {
            // Connect to remote device
        	InetSocketAddress socketAddr = new InetSocketAddress(mServerIp, mServerPort);
            socket.connect(socketAddr, CONNECTION_TIME_OUT);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            
            P2PRequest req = new P2PRequest();
            req.setUpload_offset(upload_offset);
            req.setMethod(UPLOAD);
            req.setSize(size);
            req.setSource(source);
            req.setTarget(target);
            
            Gson gson = new Gson();
            String sendData = gson.toJson(req);
            raf = new RandomAccessFile(source, "r");
            // The file is opened read-only and positioned at the resume point before the request
            // is sent. For example, offset 2097152 skips the first two megabytes.
            raf.seek(upload_offset); //seek the file we want to read
            byte[] readBuf = new byte[SIZE_1M] ;
            int len = 0;

            out.write(sendData.getBytes(), 0, sendData.getBytes().length);

            P2PResponse response = readResponse(size, in);
            log("upload response = " + response);

            if(response.getResult_code() == 0){
            	notifyStart(listener, size);
            	
 	            listener.setInOut(in, out, socket, raf);
 	            
            	// Checked once per chunk. A stop or a destroy takes effect only after the server
            	// has acknowledged the chunk in progress.
            	while(isRunning && !listener.isStop()){
                	len = raf.read(readBuf);
                	
                	if(len == -1){
	                	break;
	                }

	                out.write(readBuf, 0, len);
	                send_total += len;
	                all_send_total += len;
	                log("send_total = " + send_total + ", all_send_total = " + all_send_total);
	                //now wait for the position reported by the server
	                do {
	                	// Keeps reading position objects until one matches the total sent so far.
	                	// A 0, which readUploadPostion also returns on end of stream, ends the
	                	// wait as well. For example, after sending 1048576 of 3145728 bytes, it
	                	// waits for position 1048576.
	                	position = readUploadPostion(size, in);
	                	notifyTask.setProgress(position);
	                	// onFinish fires when the server reports the full file size, before the
	                	// outer loop reads end of file and exits.
	                	if(position == size){//complete
	                		notifyFinish(listener, size);
	                	}
	                } while(position != all_send_total && position != 0);
            	}
            	
            } else {
            	// The server's result code is replaced by ERROR_P2P_FAIL_UNKNOWN, and only its
            	// message is passed on.
            	notifyFailure(listener, upload_offset, ERROR_P2P_FAIL_UNKNOWN, response.getResult_msg());
            }
        } catch (Exception e) {
        	// The exception text becomes the failure message, with the position given as 0.
        	notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, e.toString());
        	e.printStackTrace();
        	log(e);
		} finally {
			// Runs on every path, but notifyStop reports only when the listener is in the stopped
			// state. The position is the last one reported by the server, not the count of bytes
			// sent.
			notifyStop(listener, position);
			notifyTask.cancel();
			release(in, out, socket, raf);
    	    log("upload exit and close socket");
            decreTask();
        }
    }

    /**
     * Reads one byte at a time, casts each byte to a char, and ignores everything before the first
     * '{'. It then tracks brace depth and parses the text once the depth returns to 0. For
     * example, "xx{"a":{}}" yields "{"a":{}}". Further bytes are not consumed, and the size
     * argument is not used.
     */
    private P2PResponse readResponse(long size, DataInputStream in) throws IOException{
        int len;
        P2PResponse response = new P2PResponse();
        char c;
        boolean haveJson = false;
        int counter = 0;
        StringBuilder sb = new StringBuilder();
        log("readResponse....isRunning = "+isRunning);
        while(isRunning){
        	len = in.read();
        	if(len == -1){
    			break;
    		}
        	c = (char) len;
        	log("===========>read json=c="+c);
        	// The depth is raised before the append, and the closing brace lowers it before the
        	// depth-0 check below, so the final '}' is still included in the buffer.
        	if(c == '{'){
        		haveJson = true;
        		counter++;
        	}

        	if(c == '}' && counter > 0){
        		counter--;
        	}

        	if(haveJson == false){
        		continue; //skip the data without json identification;
        	}
        	sb.append(c);

        	if(counter == 0){//we get all of json
        		String json = sb.toString();
        		sb.delete(0, sb.length());
        		log("===========>read json=" + json);
        		
    			Gson gson = new Gson();
    			// Gson maps fields by name. Fields missing from the JSON keep the defaults of
    			// P2PResponse.
    			response = gson.fromJson(json, P2PResponse.class);
        		break;
        	}
        }
        log("readResponse="+response);
        return response;
    }

    /**
     * Uses the same brace-depth framing as readResponse but ignores isRunning, so only end of
     * stream or a parsed "position" ends it. Returns 0 when the stream ends first.
     */
    private long readUploadPostion(long size, DataInputStream in) throws IOException{
        int len;
        long position = 0;
        char c;
        boolean haveJson = false;
        int counter = 0;
        StringBuilder sb = new StringBuilder();
        while(true){
        	len = in.read();
        	if(len == -1){
        		break;
        	}
        	c = (char) len;
        	if(c == '{'){
        		haveJson = true;
        		counter++;
        	}

        	if(c == '}' && counter > 0){
        		counter--;
        	}

        	if(haveJson == false){
        		continue; //skip the data without json identification;
        	}
        	sb.append(c);

        	if(counter == 0){//we get all of json
        		// Reset so that an object without a valid "position" is skipped and the reader
        		// waits for the next '{'.
        		haveJson = false;
        		String json = sb.toString();
        		sb.delete(0, sb.length());
        		log("===========>read json="+json);
        		try {
        			JSONObject jsonObject= new JSONObject(json);
        			position = jsonObject.getLong("position");
        			break;
				} catch (JSONException e) {
					log(e);
					e.printStackTrace();
				}
        	}
        }
        return position;
    }

    /**
     * A final onProgress with rate 0 comes before onFinish, so the listener sees the closing total
     * even between timer ticks.
     */
    private void notifyFinish(IStatusListener listener, long total){
    	if(listener != null){
            listener.onProgress(total, 0);
    		listener.onFinish(total);
    	}
    }
    
    /**
     * Failures are suppressed while the listener reports isStop, so a user stop does not also show
     * up as an error.
     */
    private void notifyFailure(IStatusListener listener, long position, int errno, String msg){
    	if(listener != null){
    		if(!listener.isStop()){
    			listener.onFailure(position, errno, msg);	
    		}
    	}
    }
    
    private void notifyProgress(IStatusListener listener, long position, int bs){
    	if(listener != null){
    		listener.onProgress(position,bs);
    	}
    }
    
    private void notifyStart(IStatusListener listener, long total){
    	if(listener != null){
    		listener.onStart(total);
    	}
    }
    
    /**
     * Acts only for a stopped listener. After onStop it calls resume, which appears to clear that
     * state before the listener is reused.
     */
    private void notifyStop(IStatusListener listener, long position){
    	if(listener != null){
    		if(!listener.isStop()){
    			return;
    		}
    		log("//3.-------stop by user");
    		listener.onStop(position);
    		listener.resume();
    	}
    }
    
    /**
     * Timer-driven progress reporter. The transfer thread writes progress, and the timer thread
     * turns the difference since the last tick into a per-tick byte count.
     */
    private class NotifyTask extends TimerTask{

    	long progress = 0;
    	long prev_progress = 0;
    	long size =0;
    	int bs=0;
    	IStatusListener listener;
    	
    	public NotifyTask(IStatusListener listener) {
    		this.listener = listener;
    	}
    	
    	public void setFileSize(long size){
    		log("setFileSize="+size);
    		this.size = size;
    	}
    	
    	public void setProgress(long p){
    		this.progress = p;
    	}
    	
		@Override
		public void run() {
			bs = (int) (progress-prev_progress);
			prev_progress = progress;
			notifyProgress(listener,  progress, bs);
			// Equality is required, so the task cancels itself only when progress lands exactly on
			// size. Otherwise the caller's cancel ends it.
			if(size == progress){
				log("cancel self");
				cancel();
			}
		}
    	
    }
    
    
    /**
     * Rejects null or empty paths, a zero size, and negative or out-of-range offsets, reporting
     * each case to the listener. It also creates the target's parent directory before the offset
     * check.
     */
    private boolean checkForDownload(String source, String target, long size, long download_offset, IStatusListener listener) {
		boolean isAccess = true;
		if(source == null || source.equals("") || target == null ||target.equals("")||size ==0||download_offset<0){
			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "download params error");
			return false;
		}
		//make sure the download target file can access
		String path = target.substring(0, target.lastIndexOf("/"));
		File f = new File(path);
		if(!f.exists()&&!f.isDirectory()) {
			isAccess = f.mkdirs();
			log("make new dir path = " + path);
			if(!isAccess){
				notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "can not access download target file");
				return false;
			}
		}

		// The offset must leave at least one byte to fetch. With size 100, offsets 0 to 99 pass
		// and 100 is rejected.
		if(download_offset >= size||download_offset<0){
			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "download_offset errro");
			return false;
		}
		return true;
	}

	/**
	 * Checks the arguments and the local source file. The offset must be below the file length, so
	 * with a 100-byte file, offsets 0 to 99 are accepted.
	 */
	private boolean checkForUpload(String source, String target, long upload_offset, IStatusListener listener) {
		if(source ==null || source.equals("")|| target ==null||target.equals("")||upload_offset<0){
			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "upload params error");
			return false;
		}
		File f = new File(source);
		if(!f.exists()) {
			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "upload source file not exist!");
			return false;
		}
		//make sure  upload_offset< f.length
		if(upload_offset>=f.length()){
			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN,"upload_offset error!");
			return false;
		}
		//make sure the file is not empty
		if(f.length()==0){
			notifyFailure(listener, 0, ERROR_P2P_FAIL_UNKNOWN, "file size is zero!");
			return false;
		}
		return true;
	}

    
    /**
     * Each resource is closed in its own try block, so a failure closing one still lets the rest
     * close. Any null argument is skipped.
     */
    private void release(DataInputStream in,
            DataOutputStream out,
            Socket socket,
            RandomAccessFile raf){

        if(raf != null){
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(out != null){
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(in != null){
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(socket != null){
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies and then deletes rather than renaming. A failed copy is only logged, which leaves the
     * source in place, and callers detect that through exists().
     */
    private void moveFile(String source, String target, boolean isCut){
		try {
			File tmp_file = new File(source);
			File real_file = new File(target);
			copyFile(tmp_file, real_file);
			if(isCut){
				tmp_file.delete();
			}
		} catch (IOException e) {
			log(e);
			e.printStackTrace();
		}
	}

    /**
     * Only regular files are removed, and a missing path or a null argument is ignored.
     */
    private void deleteFile(String path){
    	if(path != null){
    		File f = new File(path);
    		if(f.isFile() && f.exists()){
    			f.delete();
    		}
    	}
    }

    /**
     * Overwrites targetFile, creating it if needed, by copying in 500 KB chunks. An IOException
     * while opening the input propagates before any output is touched.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException{
        // 新建文件输入流并对它进行缓冲
        FileInputStream input = new FileInputStream(sourceFile);
        BufferedInputStream inBuff = new BufferedInputStream(input);

        FileOutputStream output = null;
        try {
        // 新建文件输出流并对它进行缓冲
        output = new FileOutputStream(targetFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(output);

        // 缓冲数组
        byte[] b = new byte[1024 * 500];
        int len = -1;
        while ((len = inBuff.read(b)) != -1) {
            outBuff.write(b, 0, len);
        }
        // 刷新此缓冲的输出流
        outBuff.flush();

        //关闭流
        outBuff.close();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                inBuff.close();
            }
        }
    }
    
    /**
     * Prefixes each message with the current thread name, so the interleaved logs of parallel
     * transfers can be told apart.
     */
    public void log(Object o) {
		LogUtil.d(TAG, Thread.currentThread().getName()+":"+o);
	}
}
