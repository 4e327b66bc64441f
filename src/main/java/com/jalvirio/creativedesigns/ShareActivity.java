/*
 * Shows a saved image file in a zoomable view and offers buttons that send it to other apps, set
 * it as wallpaper, or delete it. onCreate reads the file path and a from_main flag from the launch
 * extras, then sets up the image loader and the views, and the loader's callbacks drive a progress
 * dialog and the final bitmap. Every share button marks the image as shared and goes through
 * shareImage, which needs a network connection before doShareImage builds a URI and an intent for
 * the chosen target. Together, fromMain and shared decide what back, the delete button and the
 * returned result code do.
 */
package com.jalvirio.creativedesigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import hd.fashion.nameonpics.nameart.R;
import hd.fashion.nameonpics.nameart.utils.Logger;
import hd.fashion.nameonpics.nameart.utils.AppUtils;
import hd.fashion.nameonpics.nameart.utils.RequestCodes;
import hd.fashion.nameonpics.nameart.utils.PreferenceUtils;
import hd.fashion.nameonpics.nameart.progress.ProgressDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import hd.fashion.nameonpics.nameart.dialog.CustomDialog;
import hd.fashion.nameonpics.nameart.dialog.DialogAction;
import hd.fashion.nameonpics.nameart.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import hd.fashion.nameonpics.nameart.zoom.PhotoAttacher;

import java.io.File;
import java.util.ArrayList;

public class ShareActivity extends LocalBaseActivity
{
    private String logTag = getClass().getSimpleName();
    private DialogHelper alertHelper = new DialogHelper();
    /**
     * Path taken from the image_uri extra; it is used for loading, sharing and deleting, and it is
     * returned on discard.
     */
    private String imagePath;
    private ImageLoader imageLoader;
    private ImageView imageView;
    /**
     * Zoom helper attached to imageView in initViews; showLoadedImage resets it for each new
     * bitmap.
     */
    private PhotoAttacher attacher;
    /**
     * True when the from_main extra is set. The delete button then acts as back, and back can show
     * the save-changes prompt.
     */
    private boolean fromMain=false;
    /**
     * Created on the first showProgress(true) and reused afterwards.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        attachActivity(this);

        // Hide the action bar
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().hide();
        }
        // Each extra is read behind null and containsKey checks. Missing extras leave fromMain
        // false, and a missing path ends the activity.
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("from_main"))
        {
            fromMain=getIntent().getExtras().getBoolean("from_main",false);
        }
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("image_uri"))
        {
            imagePath=getIntent().getExtras().getString("image_uri");
            Logger.d(logTag,"file_path:"+imagePath);
            // Order matters here. fromMain and imagePath must be set before initViews, which picks
            // the delete icon from fromMain and calls loadImage. The loader must also exist before
            // that call.
            initImageLoader();
            initViews();
            completeSetup();
            // Paired with setActiveState(false) in onActivityResult when a share request returns.
            setActiveState(true);
        }
        else
        {
            // Without an image path there is nothing to show, so the activity closes at once.
            finish();
        }
    }

    /**
     * Set by any share or wallpaper tap before the network check, and read only by onBackPressed
     * when fromMain is true. The shown code never resets it.
     */
    boolean shared = false;

    private void initImageLoader()
    {
        try
        {
            // Failures are only logged, which leaves imageLoader null.
            imageLoader=ImageLoader.getInstance();
        }

        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    private void initViews()
    {
        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(v -> onBackClicked(v));
        imageView=(ImageView)findViewById(R.id.shareImageView);
        // CENTER_INSIDE scales a large image down to fit inside the view and never enlarges a
        // small one.
        attacher=new PhotoAttacher(imageView);
        attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((ImageView) findViewById(R.id.lay_share_whats_app)).setOnClickListener(v -> shareToWhatsApp(v));
        ((LinearLayout) findViewById(R.id.lay_share_insta)).setOnClickListener(v -> shareToInstagram(v));
        ((LinearLayout) findViewById(R.id.lay_share_facebook)).setOnClickListener(v -> shareToFacebook(v));
        ((ImageView) findViewById(R.id.lay_share_more)).setOnClickListener(v -> shareToMore(v));
        ((LinearLayout) findViewById(R.id.lay_set_background)).setOnClickListener(v -> setAsWallpaper(v));
        ImageView imageDelOrShare=((ImageView) findViewById(R.id.img_delete_home));
        // With fromMain, this button shows the share-home icon and onDeleteClicked treats it as
        // back. Otherwise it shows the delete icon and asks for confirmation before deleting.
        if (fromMain)
        {
            imageDelOrShare.setImageResource(R.drawable.icon_share_home);
        }
        else
        {
            imageDelOrShare.setImageResource(R.drawable.icon_share_delete);
        }
        ((LinearLayout) findViewById(R.id.lay_img_delete)).setOnClickListener(v -> onDeleteClicked(v));
        // Loading is asynchronous; the progress dialog and the bitmap are handled by the listener
        // that loadImage builds.
        loadImage("file:///" + imagePath);
    }

    /**
     * Entry point for every button. With no network it shows a connection alert and shares
     * nothing, even for the wallpaper target. Otherwise it passes doShareImage to runAction with
     * 0.
     */
    public void shareImage(String path,String packageName)
    {
        if(AppUtils.isNetworkAvailable(getActivity()))
        {
            runAction(() -> doShareImage(path,packageName), 0);
        }

        else
        {
            alertHelper.showAlertDialog(getActivity(),getString(R.string.title_connection),getString(R.string.msg_connection_not_available),false);
        }
    }

    private void shareToWhatsApp(View v)
    {
        shared=true;
        shareImage(imagePath,"com.whatsapp");
    }

    private void shareToInstagram(View v)
    {
        shared=true;
        shareImage(imagePath, "com.instagram.android");
    }

    private void shareToFacebook(View v)
    {
        shared=true;
        shareImage(imagePath, "com.facebook.katana");
    }

    /**
     * An empty package name selects the untargeted ACTION_SEND branch in doShareImage, and the
     * caption is still copied to the clipboard.
     */
    private void shareToMore(View v)
    {
        shared=true;
        shareImage(imagePath, "");
    }

    /**
     * "set_wallpaper" is not a package but a marker. doShareImage checks it first and sends
     * ACTION_ATTACH_DATA instead of a share.
     */
    private void setAsWallpaper(View v)
    {
        shared=true;
        shareImage(imagePath, "set_wallpaper");
    }

    private void onDeleteClicked(View v)
    {
        if(fromMain)
        {
            onBackPressed();
        }

        else
        {
            showDeleteDialog(imagePath);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so a cancelled share and a successful one are treated
        // alike.
        if(requestCode== RequestCodes.SHARE_REQUEST_CODE)
        {
            setActiveState(false);
        }

    }

    /**
     * Builds a URI for the file and starts one of four intents: attach-data for the wallpaper
     * marker, a one-item multiple-send for the package prefix checked below, a targeted send for
     * other non-empty names, or an untargeted send. Every branch uses SHARE_REQUEST_CODE, so
     * onActivityResult sees each return.
     */
    private void doShareImage(String path,String packageName)
    {
        try
        {
            File file=new File(path);
            // If the path is missing or is a directory, every branch is skipped silently and no
            // toast is shown.
            if (file.isFile()&&file.exists())
            {
                Uri picUri=null;
                // The extension is everything after the last dot. For "/pics/art.png" it is "png",
                // which gives the MIME type "image/png". A path with no dot makes lastIndexOf
                // return -1, and substring then throws; the outer catch turns that into the
                // load-failure toast.
                String imgExt=path.substring(path.lastIndexOf(".")).replace(".","");
                Logger.d(logTag,"picUri extension : "+imgExt);

                String imgMimeType="image/"+path.substring(path.lastIndexOf(".")).replace(".","");
                Logger.d(logTag,"picUri mineType : "+imgMimeType);

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                {
                    picUri = FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".provider",file);
                }
                else
                {
                    picUri = Uri.fromFile(file);
                }

                Logger.d(logTag,"picUri : "+picUri);
                // The wallpaper marker is checked first, so it never reaches the clipboard step
                // below.
                if(packageName!=null&&packageName.length()!=0&&packageName
                        .equalsIgnoreCase("set_wallpaper"))
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(picUri, "image/" + imgExt);
                        intent.putExtra("mimeType", "image/" + imgExt);
                        // The read and write grants let the receiving app open the content URI
                        // without holding its own storage permission.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // startActivityForResult throws ActivityNotFoundException when no app
                        // handles the intent, and that exception triggers the ACTION_VIEW
                        // fallback.
                        startActivityForResult(intent, RequestCodes.SHARE_REQUEST_CODE);
                    } catch (Exception e)
                    {
                        e.printStackTrace();

                        try
                        {
                            // The fallback opens the image in a viewer. If that also fails, only a
                            // no-app toast is shown.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(picUri, "image/" + imgExt);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, RequestCodes.SHARE_REQUEST_CODE);
                        }

                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                            alertHelper.showToast(getActivity(),getString(R.string
                                    .no_app_found));
                        }
                    }
                }
                else
                {
                    try
                    {
                       // The caption is copied for every target except the single package excluded
                       // here, including the empty untargeted case. A clipboard error is only
                       // logged and does not stop the share.
                       if(packageName!=null&&!packageName.equalsIgnoreCase("com.whatsapp"))
                       {
                           //Copy caption to clipboard
                           ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                           ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.app_name), PreferenceUtils.getShareCaption(getActivity()));
                           clipboard.setPrimaryClip(clip);
                           alertHelper.showToast(getActivity(),getString(R.string
                                   .msg_caption_copied));
                       }
                    }
                    catch(Exception e){
                    	Logger.e(e);
                    }

                    // This branch sends a one-element URI list with ACTION_SEND_MULTIPLE and adds
                    // no caption or subject extras.
                    if (packageName!=null&&packageName.length()!=0&&packageName.startsWith("com.facebook"))
                    {
                        try
                        {
                            ArrayList<Uri> imageUris = new ArrayList<>();
                            imageUris.add(picUri);
                            Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,imageUris);
                            intent.setType("image/"+imgExt);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setPackage(packageName);
                            startActivityForResult(intent,RequestCodes.SHARE_REQUEST_CODE);
                        }

                        catch(Exception e)
                        {
                            e.printStackTrace();
                            alertHelper.showToast(getActivity(),getString(R.string
                                    .no_app_found));
                        }
                    }
                    else if (packageName!=null && packageName.length()!=0)
                    {
                        try
                        {
                            Intent shareCmd =  new Intent(Intent.ACTION_SEND);
                            shareCmd.putExtra(Intent.EXTRA_STREAM, picUri);
                            shareCmd.putExtra(Intent.EXTRA_TEXT, PreferenceUtils.getShareCaption(getActivity()));
                            shareCmd.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                            shareCmd.setType("image/"+imgExt);
                            shareCmd.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareCmd.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // setPackage limits the send to that one app. If the app is missing,
                            // the start throws and a no-app toast is shown.
                            shareCmd.setPackage(packageName);
                            startActivityForResult(shareCmd,RequestCodes.SHARE_REQUEST_CODE);
                        }

                        catch(Exception e)
                        {
                            e.printStackTrace();
                            alertHelper.showToast(getActivity(),getString(R.string.no_app_found));
                        }
                    }
                    else
                    {
                        try
                        {
                            // Without a package, the system resolves among all apps that accept
                            // this MIME type. A failure falls back to ACTION_VIEW, as in the
                            // wallpaper branch.
                            Intent shareCmd =  new Intent(Intent.ACTION_SEND);
                            shareCmd.putExtra(Intent.EXTRA_STREAM, picUri);
                            shareCmd.putExtra(Intent.EXTRA_TEXT, PreferenceUtils.getShareCaption(getActivity()));
                            shareCmd.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                            shareCmd.setType("image/"+imgExt);
                            shareCmd.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareCmd.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(shareCmd,RequestCodes.SHARE_REQUEST_CODE);
                        }

                        catch(Exception e)
                        {
                            e.printStackTrace();

                            try
                            {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(picUri, "image/" + imgExt);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivityForResult(intent, RequestCodes.SHARE_REQUEST_CODE);
                            }

                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                                alertHelper.showToast(getActivity(),getString(R.string
                                        .no_app_found));
                            }
                        }
                    }
                }
            }
        }

        catch (Exception e)
        {
            // Reached by any error outside the inner catches, such as a path without a dot.
            Logger.e(e);
            alertHelper.showToast(getActivity(),getString(R.string.msg_fail_to_load_image));
        }
    }


    /**
     * Reached only from back when fromMain is set and nothing was shared. Save returns RESULT_OK.
     * Discard returns RESULT_CANCELED with the path under "image_uri".
     */
    public void showSaveChangesDialog()
    {
        try
        {
            CustomDialog.CustomDialogBuilder builder=new CustomDialog.CustomDialogBuilder(ShareActivity.this);
            builder.title(R.string.title_save_changes);
            builder.titleColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
            builder.content(R.string.message_save_changes);
            builder.cancelable(true);
            builder.positiveText(R.string.button_save);
            builder.positiveColor(ContextCompat.getColor(getActivity(),R.color.clr_button_positive));
            builder.negativeText(R.string.button_discard);
            builder.negativeColor(ContextCompat.getColor(getActivity(),R.color.clr_button_negative));
            builder.onPositive((dialog, which) -> onSaveConfirmed(dialog,which));
            builder.onNegative((dialog, which) -> onDiscardConfirmed(dialog,which));
            CustomDialog dialog=builder.build();
            dialog.show();
        }

        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    /**
     * Dismisses the dialog before setting the result. A failure at any step is only logged and
     * leaves the activity open.
     */
    private void onDiscardConfirmed(final CustomDialog dialog, DialogAction which)
    {
        try
        {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("image_uri",imagePath);
            setResult(Activity.RESULT_CANCELED, intent);
            getActivity().finish();
        }

        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    private void onSaveConfirmed(final CustomDialog dialog, DialogAction which)
    {
        try
        {
            dialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }

        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    /**
     * Dismisses the dialog first, then deletes. If AppUtils.deleteFile reports failure, the
     * activity stays open with no message. On success it rescans imagePath, which is the same file
     * as path when called through onDeleteClicked, and returns RESULT_OK with is_delete set to
     * true.
     */
    private void deleteImage(final String path, final CustomDialog dialog, DialogAction which)
    {
        try
        {
            dialog.dismiss();
            if(AppUtils.deleteFile(path))
            {
                File file=new File(imagePath);
                AppUtils.scanFile(getActivity(),file);
                Intent intent=new Intent();
                intent.putExtra("is_delete",true);
                setResult(RESULT_OK,intent);
                finish();
            }
        }

        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    /**
     * progressDialog is built once and kept. show(true) calls show only when the dialog is not
     * already visible, so repeated load starts do not stack. show(false) does nothing before the
     * first show.
     */
    private void showProgress(final boolean show)
    {
        try
        {
            if (show)
            {
                try
                {
                    if (progressDialog==null)
                    {
                        progressDialog=new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        if (window!=null)
                        {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView progressTextView=(TextView)window.findViewById(R.id.txt_message);
                            progressTextView.setText(getString(R.string.loading));
                            ProgressBar progressBar=(ProgressBar)window.findViewById(R.id.custom_progress);
                            progressBar.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    if (!progressDialog.isShowing())
                    {
                        progressDialog.show();
                    }
                }

                catch (Exception e)
                {
                    Logger.e(e);
                }
            }

            else
            {
                try
                {
                    if (progressDialog!=null)
                    {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                }

                catch (Exception e)
                {
                    Logger.e(e);
                }
            }

        }

        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    /**
     * A null bitmap leaves the current image and zoom untouched.
     */
    private void showLoadedImage(Bitmap loadedImage)
    {
        if (loadedImage!=null)
        {
            imageView.setImageBitmap(loadedImage);
            // Zoom is reset and the attacher updated after the new bitmap is set, so the attacher
            // works from the new image rather than an earlier zoom.
            attacher.resetZoom();
            attacher.update();
        }
    }

    private void loadImage(String url)
    {
        Logger.d(logTag,"file_path:"+url);
        // This loadImage overload binds no view. The bitmap arrives in onLoadingComplete, and
        // showLoadedImage places it.
        imageLoader.loadImage(url, new ImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                Logger.d(logTag,"Image Loaded");
                showProgress(false);
                showLoadedImage(loadedImage);
            }
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                Logger.d(logTag,"onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                Logger.d(logTag,"onLoadingFailed");
                showProgress(false);
                // When launched from main, the result is preset to RESULT_OK. The activity still
                // stays open and only shows a toast.
                if(fromMain)
                {
                    setResult(RESULT_OK);
                }
                alertHelper.showToast(getActivity(),getString(R.string.msg_fail_to_load_image));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                Logger.d(logTag,"onLoadingCancelled");
                showProgress(false);
            }
        });
    }

    /**
     * Delete passes the given path to deleteImage; Cancel only dismisses.
     */
    public void showDeleteDialog(final String filePath)
    {
        try
        {
            CustomDialog.CustomDialogBuilder builder=new CustomDialog.CustomDialogBuilder(ShareActivity.this);
            builder.title(R.string.title_image_delete);
            builder.titleColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
            builder.content(R.string.msg_image_delete);
            builder.cancelable(true);
            builder.positiveText(R.string.button_del);
            builder.positiveColor(ContextCompat.getColor(getActivity(),R.color.clr_button_positive));
            builder.negativeText(R.string.button_cancel);
            builder.negativeColor(ContextCompat.getColor(getActivity(),R.color.clr_button_negative));
            builder.onPositive((dialog, which) -> deleteImage(filePath,dialog,which));
            builder.onNegative((dialog, which) ->
            {
                try
                {
                    dialog.dismiss();
                }

                catch (Exception e)
                {
                    Logger.e(e);
                }
            });
            CustomDialog dialog=builder.build();
            dialog.show();
        }

        catch (Exception e)
        {
            Logger.e(e);
        }
    }

    private void onBackClicked(View v)
    {
        onBackPressed();
    }

    /**
     * There are three outcomes. When not fromMain, back finishes without setting a result here.
     * With fromMain after any share tap, it returns RESULT_OK. With fromMain and nothing shared,
     * it asks whether to save or discard.
     */
    @Override
    public void onBackPressed()
    {
        if(fromMain)
        {
            if(shared)
            {
                setResult(RESULT_OK);
                finish();
            }

            else
            {
                showSaveChangesDialog();
            }
        }
        else
        {
            finish();
        }
    }
}
