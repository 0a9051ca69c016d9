/*
 * Feeds a list view with rows for device-sharing invites, each showing the inviter's picture, the
 * device name, the inviter's name with phone or email, and an accept control. The constructor
 * keeps the caller's list by reference and builds a dev_id-to-host-name map from it.
 * notifyDataSetChanged refreshes that map before redrawing, so callers should change the list and
 * then call it. getView reuses rows through ViewHolder and tags the action view with its
 * InviteInfo, so the shared click listener can tell which invite was pressed.
 */
package com.meldelin.app.ivycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.entity.device.AuthorityStatus;
import com.meldelin.app.ivycamera.entity.device.InviteInfo;
import com.meldelin.app.ivycamera.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The message list adapter.
 * 
 */
public class AuthInviteListAdapter extends BaseAdapter {
	private DisplayImageOptions imageOptions;
	private ArrayList<InviteInfo> list;
	private Context mContext;
	/**
	 * Keyed by dev_id. Entries are only added or overwritten, never removed, so a device keeps its
	 * last seen host name after its invites leave the list.
	 */
	private Map<String, String> hostNameMapping;
	private LayoutInflater inflater;
	private View.OnClickListener actionListener;

	public AuthInviteListAdapter(Context context,
			ArrayList<InviteInfo> list, View.OnClickListener listener) {
		this.mContext = context;
		this.list = list;
		this.actionListener = listener;
		inflater = LayoutInflater.from(context);
		this.hostNameMapping = new HashMap<String, String>();
		loadHostMapping();
		// Empty or failed picture URLs fall back to the launcher icon, and loaded pictures are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The mapping is rebuilt first so rows drawn by this refresh can use names from newly
		// added invites.
		loadHostMapping();
		super.notifyDataSetChanged();
	}
	
	// Remembers the host name per device so entries without one can borrow it
	private void loadHostMapping() {
		// Entries missing either field are skipped, and when several invites share a dev_id the
		// last one in list order wins. Example: invites for "d1" with host "Ann", then with an
		// empty host, give the map d1 → Ann, and the second row later shows Ann.
		for (InviteInfo model : list) {
			if (!TextUtils.isEmpty(model.getDev_id()) &&
					!TextUtils.isEmpty(model.getHost_name())) {
				hostNameMapping.put(model.getDev_id(), model.getHost_name());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_auth_invite_info, null);
			holder = new ViewHolder();
			holder.img_auth_msg_pic = (ImageView) convertView.findViewById(R.id.img_auth_msg_pic);
			holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_auth_msg_action = (TextView) convertView.findViewById(R.id.tv_auth_msg_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InviteInfo model = (InviteInfo) list.get(position);
		// Stops any load still running for a recycled row, so an earlier row's picture cannot land
		// in this one.
		ImageLoader.getInstance().cancelDisplayTask(holder.img_auth_msg_pic);
		if (!TextUtils.isEmpty(model.getHost_head())) {
			ImageLoader.getInstance().displayImage(model.getHost_head(), holder.img_auth_msg_pic, imageOptions,
					imageLoaderListener);
		} else {
			holder.img_auth_msg_pic.setImageResource(R.drawable.ic_launcher);
		}
		
		String deviceName;
		// Without device info only the prompt text is shown. With it, an empty alias falls back to
		// the name ActivityUtil derives from dev_id.
		if (model.getDevice_info() != null) {
			deviceName = TextUtils.isEmpty(model.getDevice_info().getAlias()) 
					? ActivityUtil.getDeviceName(model.getDev_id())
					: model.getDevice_info().getAlias();
			holder.tv_device_name.setText(mContext.getString(R.string.please_use_device) + deviceName);
		} else {
			holder.tv_device_name.setText(mContext.getString(R.string.please_use_device));
		}
		holder.tv_user_name.setSelected(true);
		
		// The borrowed name is written back into the model, so it stays in the caller's list. If
		// no name is known, the row shows only the contact in parentheses, with the mobile number
		// preferred over the email.
		if (TextUtils.isEmpty(model.getHost_name())) {
			model.setHost_name(hostNameMapping.get(model.getDev_id()));
		}
		if (TextUtils.isEmpty(model.getHost_name())) {
			holder.tv_user_name.setText("（" + (TextUtils.isEmpty(model.getMobile()) ? model.getEmail() : model.getMobile()) + "）");
		} else {
			holder.tv_user_name.setText(model.getHost_name() + "（" 
					+ (TextUtils.isEmpty(model.getMobile()) ? model.getEmail() : model.getMobile()) + "）");
		}
		
		// Clears any listener a recycled row still carries, so only invites in the accredit state
		// get one below.
		holder.tv_auth_msg_action.setOnClickListener(null);
		holder.tv_auth_msg_action.setTag(model);
		// Accepted invites get a plain label with no background. Invites awaiting acceptance get a
		// styled accept button wired to actionListener.
		if (AuthorityStatus.STATUS_ACCEPT ==  model.getDisplayStatus()) {
			holder.tv_auth_msg_action.setText(mContext.getString(R.string.had_been_accepted));
			holder.tv_auth_msg_action.setBackground(null);
		} else if (AuthorityStatus.STATUS_ACCREDIT==  model.getDisplayStatus()){
			holder.tv_auth_msg_action.setText(mContext.getString(R.string.common_accept));
			holder.tv_auth_msg_action.setBackgroundResource(R.drawable.bg_auth_msg_action);
			holder.tv_auth_msg_action.setOnClickListener(actionListener);
		}
		return convertView;
	}

	private ImageLoadingListener imageLoaderListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			ImageView imageView = (ImageView) view.findViewById(R.id.img_auth_msg_pic);
			imageView.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	/**
	 * Holds a row's child views, so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		ImageView img_auth_msg_pic;
		TextView tv_device_name;
		TextView tv_user_name;
		TextView tv_auth_msg_action;
	}

}
