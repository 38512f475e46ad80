/*
 * Supplies one page per ChoiceCar to a ViewPager. instantiateItem inflates list_item_choicecar,
 * fills in the device name, binding date, car image and an owner or shared icon, then adds the
 * page to the container, and destroyItem later removes that same view. The page view itself is the
 * key object handed back to the pager, which is why isViewFromObject compares by identity.
 * setSettingClickListener should be called before pages are built, because each page copies
 * clickListener when it is created and pages already made keep whatever listener they got.
 */
package com.ixlarex.xddiandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.ChoiceCar;
import com.ixlarex.xddiandong.utils.DensityUtil;
import com.ixlarex.xddiandong.utils.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChoiceCarPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<ChoiceCar> cars;
	private View.OnClickListener clickListener;

	public ChoiceCarPagerAdapter(Context context, List<ChoiceCar> list) {
		this.context = context;
		this.cars = list;
		this.inflater = LayoutInflater.from(context);
		int screenWidth = ScreenUtils.getScreenMetrics(context).widthPixels;
		DensityUtil.dip2px(context, 45 + 60 + 60);
	}

	@Override
	public int getCount() {
		// cars is the caller's list, not a copy, so adding or removing items there changes this
		// count; the pager still has to be told through notifyDataSetChanged.
		return cars.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the View returned from instantiateItem for this position, so the cast holds.
		container.removeView((View) object);
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ChoiceCar choiceCar=cars.get(position);
		CarItemHolder holder=new CarItemHolder();
		// Inflating with a null parent drops the layout params from the XML root; the addView call
		// below supplies MATCH_PARENT for both sides instead.
		View view=inflater.inflate(R.layout.list_item_choicecar, null);
		holder.deviceName=(TextView)view.findViewById(R.id.device_name);
		holder.carImage=(ImageView)view.findViewById(R.id.car_image);
		holder.timeText=(TextView)view.findViewById(R.id.time);
		holder.ownerIcon=(ImageView)view.findViewById(R.id.img_owner);
		holder.settingButton=(ImageView)view.findViewById(R.id.car_setting);
		view.setTag(holder);
		container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        holder.deviceName.setText(choiceCar.getDEVECENAME());
        holder.timeText.setText("绑定日期"+choiceCar.getTime());
        // The entity's image path is appended to MyApplication.imageBaseUrl as is; nothing is
        // inserted between them.
        String imgUrl=MyApplication.imageBaseUrl+choiceCar.getImage();
        Picasso.get().load(imgUrl).into(holder.carImage);
        // role "1" is the owner, anything else a shared car
        if (choiceCar.getROLE().equals("1")){
            holder.ownerIcon.setImageResource(R.mipmap.img_owner);
        }else {
            holder.ownerIcon.setImageResource(R.mipmap.img_owner_share);
        }
        // the page position is stored on the settings button for the click listener
        holder.settingButton.setOnClickListener(clickListener);
        // The tag is keyed by R.id.car_setting rather than the plain tag, so the listener has to
        // read it with getTag(R.id.car_setting) and gets the position boxed as an Integer, e.g. 2
        // for the third page.
        holder.settingButton.setTag(R.id.car_setting,position);
		return view;
	}

	public void setSettingClickListener(View.OnClickListener listener){
		this.clickListener=listener;
	}
	
	/**
	 * Keeps the views found in one page so they are looked up once, at creation.
	 */
	static class CarItemHolder {
		TextView deviceName;
		ImageView carImage;
		TextView timeText;
		ImageView ownerIcon;
		ImageView settingButton;
	}

}
