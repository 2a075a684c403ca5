/*
 * Bottom popup with two action buttons and a cancel button, built from layout_popupwindow_pic. A
 * single caller-supplied listener receives clicks from all three buttons, so the caller tells them
 * apart by view id and must dismiss the popup itself. A touch released above the pop_layout panel
 * dismisses the popup. setBtnNames relabels the two action buttons after construction.
 */
package com.iflytek.jiangxiyun.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.iflytek.jiangxiyun.R;

//自定义分享项弹出框
	public class SharePopWindow extends PopupWindow {
		private Button btnDo1,btnDo2, cancelBtn;
		private View mMenuView;
		@SuppressLint("InflateParams")
		public SharePopWindow(Context context, View.OnClickListener itemsOnClick) {
			super(context);
			mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_popupwindow_pic, null);
			btnDo1 = (Button) mMenuView.findViewById(R.id.do1);
			btnDo2 = (Button) mMenuView.findViewById(R.id.do2);
			cancelBtn = (Button) mMenuView.findViewById(R.id.cancel);
			// Cancel gets the caller's listener too; nothing here dismisses on cancel, so that
			// listener has to call dismiss.
			cancelBtn.setOnClickListener(itemsOnClick);
			btnDo1.setOnClickListener(itemsOnClick);
			btnDo2.setOnClickListener(itemsOnClick);
			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable, so the popup takes input focus while it is shown.
			this.setFocusable(true);
			this.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable(0x80000000);
			this.setBackgroundDrawable(dw);
			mMenuView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {

					// The panel's top edge inside the root view; a touch with a y above it lies in
					// the area outside the panel.
					int height = mMenuView.findViewById(R.id.pop_layout).getTop();
					int y=(int) event.getY();
					// Only ACTION_UP is checked, so the popup closes when the finger lifts rather
					// than when it goes down.
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
						}
					}				
					// Returning true consumes every touch on the root view, including those that
					// do not dismiss.
					return true;
				}
			});
		}
		public void setBtnNames(String item1,String item2){
			btnDo1.setText(item1);
			btnDo2.setText(item2);
		}
	}
