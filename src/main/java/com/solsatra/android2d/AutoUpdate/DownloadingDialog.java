/*
 * Progress dialog for the update download, showing a title, icon, splash image, progress bar and a
 * kB counter. Showing it sets AutoUpdate.downloading, and cancel or dismiss clears it. Back opens
 * a CancelConfirmDialog whose BackKeyListener, DialogCancelListener, YesClickListener and
 * NoClickListener coordinate with this class through the static exitDialogShown, backPressed and
 * backPressTime. Focus changes and keys steer ApkInstaller.forceUpdate.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftSOMP.R;

public class DownloadingDialog extends Dialog {

	/**
	 * Static, so each new DownloadingDialog decides branding for every instance, including ones
	 * already created.
	 */
	private static boolean brandedLayout = false;
    private Activity activity;

    /**
     * Keeps at most one confirmation open at a time. The confirmation's listeners reset it.
     */
    public static boolean exitDialogShown = false;
    public static boolean backPressed = false;
    /**
     * Time the confirmation opened. BackKeyListener ignores back events within backPressDelay ms
     * (1000) of it.
     */
    public static long backPressTime = 0;
    public static long backPressDelay = 1000;

    private ImageView iconView = null;
    private ImageView splashView = null;

    private LinearLayout iconLoading = null;
    private LinearLayout splashLoading = null;

    private ProgressBar progressBar = null;
    private TextView titleView = null;
    private TextView textView = null;
    private TextView progressText = null;

    private int maxProgress = 0;
    private int progress = 0;

    /**
     * Set in onCreate and used by YesClickListener to dismiss this dialog. It is null until
     * onCreate has run.
     */
    DownloadingDialog  dialogInstance = null;

    public DownloadingDialog(Activity a, boolean branded) {

        super(a);
        activity = a;
        brandedLayout = branded;
    }


    @Override
    public void show() {

        super.show();
        AutoUpdate.downloading = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        dialogInstance = this;
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);

        setContentView(R.layout.layout_downloading_dialog);

        iconLoading = findViewById(R.id.dowloading_icon_loading);
        splashLoading = findViewById(R.id.dowloading_splash_loading);

        iconView = findViewById(R.id.imgview_dowloading_icon);
        if (brandedLayout) iconView.setImageResource(R.drawable.icon);

        splashView = findViewById(R.id.imgview_dowloading_dialog_splash);
        if (brandedLayout) splashView.setImageResource(R.drawable.backgound_update);

        titleView = findViewById(R.id.tv_downloading_title);
        titleView.setSelected(true);
        textView = findViewById(R.id.tv_downloading_text);

        progressBar = findViewById(R.id.probar_downloading_dialog_progressbar);
        progressText = findViewById(R.id.tv_downloading_dialog_progresstext);

        // Needs the views looked up above. With branding on, calling it before onCreate would
        // reach a null titleView.
        applyBranding();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        Log.d("AutoUpdate", "onWindowFocusChanged hasFocus ===" + hasFocus);
        // forceUpdate follows focus: true when the dialog loses it, for instance under the
        // confirmation, and false when focus returns.
        ApkInstaller.forceUpdate = !hasFocus;
        super.onWindowFocusChanged( hasFocus );
        ApkInstaller.setLanguageAutoUpdate();
    }
    
	@Override
	public void cancel() {
		super.cancel();
		AutoUpdate.downloading = false;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		AutoUpdate.downloading = false;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        boolean consumed = false;
        Log.d("AutoUpdate", "***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);

        switch(keyCode){

            case KeyEvent.KEYCODE_HOME:

                ApkInstaller.forceUpdate = true;
                break;

            case KeyEvent.KEYCODE_BACK:

                // Flips forceUpdate on every back. When a confirmation then opens, it is forced
                // true, so the flip only lasts while one is already shown.
                ApkInstaller.forceUpdate = !ApkInstaller.forceUpdate;
                // Tells BackKeyListener to swallow its first back event after the delay instead of
                // closing the confirmation.
                backPressed = true;
                if (!exitDialogShown) {

                	String title = "";
                    backPressTime = System.currentTimeMillis();
                	ApkInstaller.forceUpdate = true;
                    exitDialogShown = true;
                    CancelConfirmDialog dialog = new CancelConfirmDialog(activity);

                    // Statuses 2, 3 and 5 ask to confirm exiting; any other status asks to confirm
                    // cancelling.
                    if (AutoUpdate.GetStatus() == 2 || AutoUpdate.GetStatus() == 5 || AutoUpdate.GetStatus() == 3)
                    	title = activity.getResources().getString(R.string.string_autoupdate_confirmation_exit);
                    else
                    	title = activity.getResources().getString(R.string.string_autoupdate_confirmation_cancel);

                    dialog.setTitle(title);

                    dialog.setOnKeyListener(new BackKeyListener(this));

                    // Not cancelable, so back closes the confirmation only through
                    // BackKeyListener's explicit cancel, which still fires DialogCancelListener.
                    dialog.setCancelable(false);

                    dialog.setOnCancelListener(new DialogCancelListener(this));

                    // Yes is the neutral button and No the negative one in AlertDialog's legacy
                    // setButton3/setButton2 API.
                    dialog.setButton3(activity.getResources().getString(R.string.string_autoupdate_COMMAND_YES), new YesClickListener(this));
                    dialog.setButton2(activity.getResources().getString(R.string.string_autoupdate_COMMAND_NO), new NoClickListener(this));

                    dialog.show();
                }
                break;

            default:
                break;
        }
        // Every key is reported as not consumed, back included.
        return consumed;
    }


    /**
     * Before onCreate the bar is still null, so only the field changes.
     */
    public void setMaxProgress(int max){
        maxProgress = max;
        if (progressBar != null) progressBar.setMax(max);
    }

    public void updateProgress(int value, int sizeDown){
        progress = value;
        if (progressBar != null) progressBar.setProgress(progress);
        // Shown in whole kB, rounded down: 1536 reads "1 kB".
        if (progressText != null) progressText.setText( (sizeDown/1024) + " kB");
    }

	public void applyBranding() {

		if (brandedLayout) {
			
			String gameName = this.activity.getResources().getString(com.buongiorno.sharedatalib.R.string.app_name);
			
			// Zero keeps the layout's text size; any other value is applied in sp.
			if(AutoUpdateConfigs.titleTextSize != 0.f)
			{
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AutoUpdateConfigs.titleTextSize);
			}
			
			titleView.setText(Html.fromHtml("<b>" + gameName + "</b>"));
			iconView.setImageResource(R.drawable.icon_g);
			splashView.setImageResource(R.drawable.backgound_update);
		}
	}
}
