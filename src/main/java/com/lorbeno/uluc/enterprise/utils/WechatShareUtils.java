/*
 * Shows share menus for web cards, wall posts and exhibitions, and turns the picked menu item into
 * a WeChat session or timeline share, an in-app forward, a moments post, a clipboard copy or a
 * chat message. Each share method opens a popup at the bottom of the given view and registers a
 * listener. That listener switches on the child position, does the work, then dismisses the popup.
 * WeChat shares need a bitmap: either the one supplied or one loaded asynchronously with Glide
 * through getBitmap and its callback interface. An empty url switches the WeChat sends, and
 * shareWeb's forward and message items, from link mode to image mode, where the bitmap is saved to
 * external storage or scaled into a thumbnail and recycled.
 */
package com.lorbeno.uluc.enterprise.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.lorbeno.uluc.enterprise.App;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.widget.ShareAllPopWindow;
import com.lorbeno.uluc.enterprise.baseui.widget.ShareWallPopWindow;
import com.lorbeno.uluc.enterprise.contacts.ui.selectmember.SelectMemberActivity;
import com.lorbeno.uluc.enterprise.game.util.Util;
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity;
import com.lorbeno.uluc.enterprise.moments.bean.CircleItem;
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel;
import com.lorbeno.uluc.enterprise.ui.friends.view.SelectMemberActivity3;
import com.lorbeno.voip.api.ImageMessage;
import com.lorbeno.voip.api.Message;
import com.lorbeno.voip.api.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享_WeChat util
 */

public class WechatShareUtils
{
    /**
     * Here model supplies the id, link, title, subtitle and image url, while the separate
     * shareCardModel supplies the WeChat title and subtitle, the copy link and the choose flags.
     * No bitmap is passed, so the WeChat items load one from model.imgUrl.
     */
    public static void shareWeb(Context context, ShareCardModel model,View popUpView, ShareCardModel shareCardModel)
    {
        shareWeb(context,model.id,shareCardModel,model.link,model.title,model.sub_title,model.imgUrl,null,popUpView);
    }

    /**
     * Uses one model for both roles and passes the given bitmap through, so the WeChat items skip
     * the Glide load. Several items recycle this bitmap (saving it, or sending it as an image when
     * the link is empty), so the caller should not draw it again afterwards.
     */
    public static void shareWeb (Context context, ShareCardModel model, View popUpView, Bitmap bitmap)
    {
        shareWeb(context,model.id,model,model.link,model.title,model.sub_title,model.imgUrl,bitmap,popUpView);
    }

    //分享
    public static void shareWeb(final Context context, final String shareId, final ShareCardModel shareCardModel, final String weburl, final String title, final String subTitle, final String imgUrl, final Bitmap bitmap, View popUpView)
    {
        // A new popup is built on every call. It is anchored to the bottom of popUpView's window
        // with zero offsets, and the listener set just after it handles the user's choice.
        final ShareAllPopWindow shareAllPopWindow = new ShareAllPopWindow(context);
        shareAllPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        shareAllPopWindow.setFocusable(true);
        shareAllPopWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        shareAllPopWindow.setListener(new ShareAllPopWindow.onMenuClickListener()
        {
            @Override
            public void onChoiceSelect(int pos, int childPosition)
            {
                // Only childPosition picks the action and pos is never read. Positions other than
                // 101, 102, 103, 105 and 106 fall to default, which leaves the popup open.
                switch (childPosition)
                {
                    case 101://wechat friend
                    {
                        // The WeChat title and description come from shareCardModel.title and
                        // sub_title, not from the title and subTitle parameters, while the url
                        // comes from weburl.
                        if (bitmap != null)
                        {
                            shareToWechat(context, weburl, shareCardModel.title, shareCardModel.sub_title, bitmap);
                        }
                        else
                        {
                            // The load is asynchronous, so the dismiss below runs before the
                            // callback fires. If Glide never delivers a bitmap, nothing is shared.
                            getBitmap(context, imgUrl, new GlideLoadBitmapCallback()
                            {
                                @Override
                                public void getBitmapCallback(Bitmap bitMap)
                                {
                                    // A copy is passed because shareToWechat recycles its bitmap
                                    // when the url is empty. Recycling the copy leaves the bitmap
                                    // Glide handed to the target untouched.
                                    shareToWechat(context, weburl, shareCardModel.title, shareCardModel.sub_title, bitMap.copy(bitMap.getConfig(), bitMap.isMutable()));
                                }
                            });
                        }
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 102://wechat circle
                    {
                        if (bitmap != null)
                        {
                            shareToWechatCircle(context, weburl, shareCardModel.title, shareCardModel.sub_title, bitmap);
                        }
                        else
                        {
                            getBitmap(context, imgUrl, new GlideLoadBitmapCallback()
                            {
                                @Override
                                public void getBitmapCallback(Bitmap bitMap)
                                {
                                    shareToWechatCircle(context, weburl,shareCardModel.title,shareCardModel.sub_title,bitMap.copy(bitMap.getConfig(),bitMap.isMutable()));
                                }
                            });
                        }
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 103:
                    {
                        List<String> shareInfos = new ArrayList<>();
                        // The JSONException is only logged, so the list still receives whatever
                        // keys were put before the failure. isCard is true here, unlike the wall
                        // variant.
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            jsonObject.put("id", shareId);
                            jsonObject.put("title", title);
                            jsonObject.put("imgUrl", imgUrl);
                            jsonObject.put("linkUrl", weburl);
                            jsonObject.put("content", subTitle);
                            jsonObject.put("isCard", true);
                            jsonObject.put("chooseInfo",shareCardModel.isChooseInfo);
                            jsonObject.put("choosePdf", shareCardModel.isChoosePdf);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        shareInfos.add(jsonObject.toString());

                        // With a link, the JSON payload is forwarded. Without one, the bitmap is
                        // written to a file and its uri is forwarded instead. A null bitmap or a
                        // failed write yields no file, so no screen is started. The bitmap is
                        // recycled once saved.
                        if (!TextUtils.isEmpty(weburl))
                        {
                            context.startActivity(new Intent(context, SelectMemberActivity3.class)
                                    .putExtra("shareInfos", (ArrayList<String>) shareInfos)
                                    .putExtra("tag", "isLink"));
                        }else {
                            File file = saveBitmap(bitmap);
                            if (file != null){
                                context.startActivity(new Intent(context, SelectMemberActivity3.class)
                                        .putExtra("file", Uri.fromFile(file).toString())
                                        .putExtra("tag", "file"));
                            }
                        }
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 106://copy link
                    {
                        // The toast is shown even when no clipboard service is returned and
                        // nothing was copied.
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null)
                        {
                            cm.setText(shareCardModel.copylink);
                        }
                        Toast.makeText(context, "复制成功!", Toast.LENGTH_LONG).show();
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 105:
                    {
                        Message message;
                        // A non-empty link produces a text message of type 1. Otherwise an image
                        // message of type 3 is built, pointing at a saved copy of the bitmap. Both
                        // use key id -1.
                        if (!TextUtils.isEmpty(weburl))
                        {
                            message = new TextMessage();
                            message.setKeyId(-1);
                            // Parts are joined with no separator, and a null part appears as
                            // "null". For example, title "Sale", subTitle "Today" and url "u" give
                            // "SaleTodayu".
                            message.setBody(title + subTitle + weburl);
                            message.setType(1);
                        } else
                        {
                            message = new ImageMessage();
                            message.setKeyId(-1);
                            message.setBody(title + subTitle);
                            File file = saveBitmap(bitmap);
                            // A null bitmap or a failed write ends the item here. The popup closes
                            // and no message is sent.
                            if (file == null)
                            {
                                shareAllPopWindow.dismiss();
                                break;
                            }
                            ((ImageMessage)message).setThumbPath(file.getAbsolutePath());
                            message.setType(3);
                        }
                        // The finished message is handed to ShareUtils.shareMessage, and the popup
                        // is then dismissed.
                        ShareUtils.shareMessage(context, message);
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 to the external storage root, named user id,
     * underscore, current millis, ".jpg". It recycles the bitmap afterwards, so callers must not
     * use it again. Returns null when there is no bitmap or writing fails.
     */
    private static File saveBitmap(Bitmap bitmap) {
        if (bitmap == null)
        {
            return null;
        }
        try
        {
            // The name is the user id, an underscore, then the current millis, so saves made in
            // different milliseconds get different files in the storage root.
            File iconFile = new File(Environment.getExternalStorageDirectory(),SPUtil.getUserID() + "_"+ System.currentTimeMillis() + ".jpg");

            FileOutputStream fos = new FileOutputStream(iconFile);
            // The inner finally closes the stream even when compress or flush throws. The
            // IOException still reaches the outer catch, which returns null.
            try
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            } finally
            {
                fos.close();
            }
            // Recycling happens only after the file is closed, and the isRecycled check keeps an
            // already recycled bitmap from being recycled twice.
            if (!bitmap.isRecycled()){
                bitmap.recycle();
            }
            return iconFile;
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wall variant. It takes no bitmap, so both WeChat items always load imgUrl through getBitmap.
     * Its popup offers positions 101 to 104, and any other position leaves the popup open.
     */
    public static void shareWall (final Context context, final CircleItem circleItem, final ShareCardModel shareCardModel, final String weburl, final String title, final String subTitle, final String imgUrl, View popUpView)
    {
        final ShareWallPopWindow shareAllPopWindow = new ShareWallPopWindow(context);
        shareAllPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        shareAllPopWindow.setFocusable(true);
        shareAllPopWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        shareAllPopWindow.setListener(new ShareWallPopWindow.onMenuClickListener() {
            @Override
            public void onChoiceSelect(int pos, int childPosition) {
                switch (childPosition) {
                    case 101:
                    {
                        // The bitmap is copied for the same reason as in shareWeb. The popup
                        // closes right away, before the asynchronous load finishes.
                        getBitmap(context, imgUrl, new GlideLoadBitmapCallback()
                        {
                            @Override
                            public void getBitmapCallback(Bitmap bitMap)
                            {
                                shareToWechat(context, weburl, shareCardModel.title, shareCardModel.sub_title, bitMap.copy(bitMap.getConfig(), bitMap.isMutable()));
                            }
                        });
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 102:
                    {
                        getBitmap(context, imgUrl, new GlideLoadBitmapCallback()
                        {
                            @Override
                            public void getBitmapCallback(Bitmap bitMap)
                            {
                                shareToWechatCircle(context, weburl,shareCardModel.title,shareCardModel.sub_title,bitMap.copy(bitMap.getConfig(), bitMap.isMutable()));
                            }
                        });
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 103:
                    {
                        List<String> shareInfos = new ArrayList<>();
                        // Unlike shareWeb, no id is put and isCard is false. The tag is always
                        // "isLink", even when weburl is empty, since there is no bitmap to fall
                        // back on.
                        JSONObject jsonObject = new JSONObject();
                        try
                        {
                            jsonObject.put("title", title);
                            jsonObject.put("imgUrl", imgUrl);
                            jsonObject.put("linkUrl", weburl);
                            jsonObject.put("content", subTitle);
                            jsonObject.put("isCard", false);
                            jsonObject.put("chooseInfo",shareCardModel.isChooseInfo);
                            jsonObject.put("choosePdf", shareCardModel.isChoosePdf);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        shareInfos.add(jsonObject.toString());
                        context.startActivity(new Intent(context, SelectMemberActivity3.class)
                                .putExtra("shareInfos", (ArrayList<String>) shareInfos)
                                .putExtra("tag", "isLink"));

                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 104:
                    {
                        Intent intent = new Intent(context, MomentsShareActivity.class);
                        // The whole CircleItem travels as an intent extra for the moments share
                        // screen to rebuild the post.
                        intent.putExtra("circleItem", circleItem);
                        context.startActivity(intent);
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Exhibition variant. WeChat items load imgUrl like the wall variant. The forward and moments
     * items build plain text from shareCardModel, not from the title, subTitle and weburl
     * parameters.
     */
    public static void shareExhibition (final Context context, final ShareCardModel shareCardModel, final String weburl, final String title, final String subTitle, final String imgUrl, View popUpView)
    {
        final ShareWallPopWindow shareAllPopWindow = new ShareWallPopWindow(context);
        shareAllPopWindow.setAnimationStyle(R.style.popwin_anim_style);
        shareAllPopWindow.setFocusable(true);
        shareAllPopWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        shareAllPopWindow.setListener(new ShareWallPopWindow.onMenuClickListener() {
            @Override
            public void onChoiceSelect(int pos, int childPosition)
            {
                switch (childPosition) {
                    case 101:
                    {
                        getBitmap(context, imgUrl, new GlideLoadBitmapCallback()
                        {
                            @Override
                            public void getBitmapCallback(Bitmap bitMap)
                            {
                                shareToWechat(context, weburl, shareCardModel.title, shareCardModel.sub_title, bitMap.copy(bitMap.getConfig(), bitMap.isMutable()));
                            }
                        });

                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 102:
                    {
                        getBitmap(context, imgUrl, new GlideLoadBitmapCallback()
                        {
                            @Override
                            public void getBitmapCallback(Bitmap bitMap)
                            {
                                shareToWechatCircle(context, weburl, shareCardModel.title, shareCardModel.sub_title, bitMap.copy(bitMap.getConfig(), bitMap.isMutable()));
                            }
                        });
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 103:
                    {

                        ArrayList<String> list = new ArrayList<>();
                        // The text is the model's title, sub_title and link joined with no
                        // separator. The cast below means context must be an Activity, or a
                        // ClassCastException is thrown.
                        String text = shareCardModel.title
                                + shareCardModel.sub_title
                                + shareCardModel.link;
                        list.add(text);
                        SelectMemberActivity.shareTextMsgs((Activity) context,list);
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    case 104:
                    {
                        Intent intent = new Intent(context,MomentsShareActivity.class);
                        // linkCheck runs only on a non-empty link. An empty or null link adds ""
                        // rather than "null" to the text.
                        String shareText = shareCardModel.title + shareCardModel.sub_title + (TextUtils.isEmpty(shareCardModel.link) ? "" : ShareUtils.linkCheck(shareCardModel.link));
                        intent.putExtra("shareText", shareText);
                        context.startActivity(intent);
                        shareAllPopWindow.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends a card to a WeChat chat session. With a url it is a webpage card. With an empty url it
     * becomes an image share, which needs a non-null bitmap and recycles it.
     */
    public static void shareToWechat(Context context, String url, String title, String description, Bitmap bitmap)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        // An empty url is stored as "" here, and the image branch below later replaces the webpage
        // object as the media object.
        webpage.webpageUrl = (TextUtils.isEmpty(url)) ? "" : ShareUtils.linkCheck(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The full bitmap is first encoded as the thumbnail. In image mode this is overwritten by
        // the 96x96 thumbnail.
        if (bitmap != null)
        {
            msg.thumbData = Util.bmpToByteArray(bitmap, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The image object is built before the recycle, so the order must stay. The scaled 96 by
        // 96 copy, made with filtering, becomes the thumbnail. A null bitmap fails at the scaling
        // call.
        if (TextUtils.isEmpty(url))
        {
            WXImageObject imgObj = new WXImageObject(bitmap);
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            bitmap.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            // The transaction tag is the type plus current millis, for example "img" followed by
            // the millis value, so the response for this request can be told apart from others.
            req.transaction = buildTransaction("img");
        }else{
            req.transaction = buildTransaction("webpage");
        }
        req.message = msg;
        // The session scene sends to a chat, while shareToWechatCircle sends the same message to
        // the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        App.api.sendReq(req);
    }

    /**
     * Same steps as shareToWechat, including the url check, the image fallback and the recycle,
     * but sent to the WeChat timeline scene.
     */
    public static void shareToWechatCircle(Context context, String url, String title, String description, Bitmap bitmap)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = (TextUtils.isEmpty(url)) ? "" : ShareUtils.linkCheck(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (bitmap != null)
        {
            msg.thumbData = Util.bmpToByteArray(bitmap, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (TextUtils.isEmpty(url)){
            WXImageObject imgObj = new WXImageObject(bitmap);
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            bitmap.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            req.transaction = buildTransaction("img");
        }else {
            req.transaction = buildTransaction("webpage");
        }
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        App.api.sendReq(req);
    }

    /**
     * Returns null for null or empty input, and also when the decoded bytes are not a readable
     * image. Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static Bitmap base64ToBitmap(String base64Data)
    {
        if (TextUtils.isEmpty(base64Data))
        {
            return null;
        }
        byte[] bytes = android.util.Base64.decode(base64Data, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String buildTransaction(final String type)
    {
        // A null type gives only the millis digits. Any other type is prefixed, so "webpage" gives
        // "webpage" followed by the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //获取分享图片bitmap
    public static void getBitmap(final Context context, final String url, final GlideLoadBitmapCallback callback)
    {
        // The literal string "null" is treated like an empty url, which covers a null value that
        // was turned into text upstream.
        if (TextUtils.isEmpty(url) || "null".equals(url))
        {
            // Without a usable url, the app logo resource is loaded instead, so WeChat items still
            // get a thumbnail.
            Glide.with(context)
                    .load(R.mipmap.logo)
                    .asBitmap()
                    .centerCrop()
                    .override(150,150)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                            callback.getBitmapCallback(resource);
                        }
                    });
        } else
        {
            // Both branches center-crop to 150 by 150. Only onResourceReady is overridden, so a
            // failed load never reaches the callback.
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .override(150,150)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                        {
                            callback.getBitmapCallback(resource);
                        }
                    });
        }
    }

    /**
     * Receives the bitmap Glide delivers to its target. The callers in this class copy it before
     * passing it to the send methods that may recycle it.
     */
    public interface GlideLoadBitmapCallback
    {
        void getBitmapCallback(Bitmap bitmap);
    }
}
