/*
 * Builds and shows three kinds of custom-styled Android dialogs: a blocking loading dialog with a
 * title, a two-button choice prompt and a two-button menu sheet. Each kind keeps its current
 * Dialog and its inner views in instance fields. A create method must therefore run before the
 * matching show or cancel code touches those fields. Show methods fill in texts and listeners
 * after creation and call show last, and cancel methods close whatever dialog the field holds at
 * that moment.
 */
package com.iflytek.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;

public class DialogUtil {

	//------------------------loading-----------------------------------------------------
	private Dialog loadingdialog = null;
	private TextView loadingTitle = null;
	
	/**
	 * Builds the loading dialog without showing it. Neither an outside touch nor the dialog's own
	 * back handling can close it, so the key listener is the only user path to close it; it
	 * cancels the dialog and tells the caller through callback so the pending request can be
	 * dropped.
	 */
	private void createLoadingDialog(Context context,final OnCancelRequest callback){
		loadingdialog = new Dialog(context, R.style.DialogUtil);//创建自定义样式dialog
		loadingdialog.setContentView(R.layout.dialog_loading);
		loadingdialog.setCanceledOnTouchOutside(false);//点击界面不可取消dialog
		loadingdialog.setCancelable(false);//不可直接取消，后退键由下面的监听处理
		loadingTitle = (TextView)loadingdialog.findViewById(com.iflytek.im.R.id.title);//提示窗的标题
		loadingdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:	//按后退键时
	                // Acting on ACTION_DOWN alone means one back tap cancels and calls back once,
	                // not once for the press and again for the release.
	                if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                	loadingdialog.cancel();
	                	if (callback != null) {
	                		callback.cancelRequest();
						}
		                flag = true;
		            }
		            break;
		        }
		        // True only for a handled back press; every other key is left to normal handling.
		        return flag;
			}
		});
	}
	
	// 显示提示窗
	public void showLoadingDialog(Context context,final OnCancelRequest callback) {
		// This overload always builds a new dialog, first closing any one still showing. The titled
		// overload below does not.
		this.cancleLoadingDialog();
		this.createLoadingDialog(context,callback);
		loadingTitle.setText("请稍候");
		loadingdialog.show();//必须要有
	}
	
	//带标题
	public void showLoadingDialog(Context context,String title,final OnCancelRequest callback) {
		// While a loading dialog is on screen this call does nothing, so the visible dialog keeps
		// its title and callback. Example: calling with title "A" and then "B" while the first is
		// showing leaves "A" displayed.
		if(loadingdialog==null||!loadingdialog.isShowing()){
			this.createLoadingDialog(context,callback);
			loadingTitle.setText(title);
			loadingdialog.show();//必须要有
		}
	}
	
	public void cancleLoadingDialog(){
		// The null check covers calls made before any loading dialog was built, and calling this
		// when nothing is showing has no effect.
		if(loadingdialog!=null&&loadingdialog.isShowing()){
			loadingdialog.cancel();
		}
	}

	//------------------------choose-----------------------------------------------------
	private Dialog choosedialog = null;
	private TextView chooseTitle = null;
	private Button chooseLeftButton = null;
	private Button chooseRightButton = null;
	
	/**
	 * Each call builds a fresh choice dialog and re-reads the title and both buttons from the new
	 * layout, replacing the fields, so later calls reach only the newest dialog.
	 */
	public void createChooseDialog(Context context){
		choosedialog = new Dialog(context, R.style.DialogUtil);//创建自定义样式dialog
		choosedialog.setContentView(R.layout.dialog_choose);
		chooseTitle = (TextView)choosedialog.findViewById(com.iflytek.im.R.id.title);//提示窗的标题
		chooseLeftButton = (Button) choosedialog.findViewById(com.iflytek.im.R.id.left);
		chooseRightButton = (Button) choosedialog.findViewById(com.iflytek.im.R.id.right);
	}
	
	// 显示提示窗
	public void showChooseDialog(Context context) {
		this.createChooseDialog(context);
		chooseTitle.setText("请稍候");
		choosedialog.show();//必须要有
	}
	
	//带标题
	public void showChooseDialog(Context context,String title,String lefttext,String righttext,OnClickListener leftClickListener,OnClickListener rightClickListener) {
		this.createChooseDialog(context);
		chooseTitle.setText(title);
		chooseLeftButton.setText(lefttext);
		chooseRightButton.setText(righttext);
		// Only the caller's listeners run on a click, and this code adds no dismissal, so closing
		// the dialog after a choice is left to those listeners or to cancleChooseDialog.
		chooseLeftButton.setOnClickListener(leftClickListener);
		chooseRightButton.setOnClickListener(rightClickListener);
		choosedialog.show();//必须要有
	}
	
	public void showChooseDialog(Context context,String title,String lefttext,String righttext,OnClickListener leftClickListener,OnClickListener rightClickListener,DialogInterface.OnCancelListener cancleListener) {
		this.createChooseDialog(context);
		chooseTitle.setText(title);
		chooseLeftButton.setText(lefttext);
		chooseRightButton.setText(righttext);
		chooseLeftButton.setOnClickListener(leftClickListener);
		chooseRightButton.setOnClickListener(rightClickListener);
		// The cancel listener also runs when cancleChooseDialog calls cancel(), not only when the
		// user cancels.
		choosedialog.setOnCancelListener(cancleListener);
		choosedialog.show();
	}
	
	public void cancleChooseDialog(Context context){
		// When no choice dialog exists yet, one is built only so that cancel has a target; it is
		// never shown.
		if(choosedialog==null){
			this.createChooseDialog(context);
		}
		choosedialog.cancel();
	}

	//------------------------menu-----------------------------------------------------
	private Dialog menuDialog = null;
	private Button menuDialogButton1 = null;
	private Button menuDialogButton2 = null;
	public void createMenuDialog(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);  
		View view = inflater.inflate(R.layout.dialog_menu, null);  
		menuDialogButton1 = (Button) view.findViewById(R.id.button1);  
		menuDialogButton2 = (Button) view.findViewById(R.id.button2);  
		menuDialog = new Dialog(context,R.style.transparentFrameWindowStyle);  
		menuDialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));  
		Window window = menuDialog.getWindow();  
		// 设置显示动画  
		window.setWindowAnimations(R.style.main_menu_animstyle);  
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.x = 0;  
		// The context must be an Activity, because it is cast here to read the display height in
		// pixels, which becomes the window's y offset.
		wl.y = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();  
		// 以下这两句是为了保证按钮可以水平满屏  
		wl.width = LayoutParams.MATCH_PARENT;  
		wl.height = LayoutParams.WRAP_CONTENT;  
		// 设置显示位置  
		menuDialog.onWindowAttributesChanged(wl);  
		// 设置点击外围解散  
		menuDialog.setCanceledOnTouchOutside(true);  
		menuDialog.setCancelable(true);
	}
	
	// 显示菜单窗
	public void showMenuDialog(Context context) {
		this.createMenuDialog(context);
		menuDialog.show();//必须要有
	}
	
	//带按钮文字
	public void showMenuDialog(Context context,String button1Text,String button2Text,OnClickListener button1ClickListener,OnClickListener button2ClickListener) {
		this.createMenuDialog(context);
		menuDialogButton1.setText(button1Text);
		menuDialogButton2.setText(button2Text);
		menuDialogButton1.setOnClickListener(button1ClickListener);
		menuDialogButton2.setOnClickListener(button2ClickListener);
		menuDialog.show();//必须要有
	}
	
	public void showMenuDialog(Context context,String button1Text,String button2Text,OnClickListener button1ClickListener,OnClickListener button2ClickListener,DialogInterface.OnCancelListener cancleListener) {
		this.createMenuDialog(context);
		menuDialogButton1.setText(button1Text);
		menuDialogButton2.setText(button2Text);
		menuDialogButton1.setOnClickListener(button1ClickListener);
		menuDialogButton2.setOnClickListener(button2ClickListener);
		menuDialog.setOnCancelListener(cancleListener);
		menuDialog.show();
	}
	
	public void cancleMenuDialog(Context context){
		// Same pattern as the choice dialog: if none exists, a new unshown menu dialog is built
		// just to be cancelled, and it carries no cancel listener.
		if(menuDialog==null){
			this.createMenuDialog(context);
		}
		menuDialog.cancel();
	}
}
