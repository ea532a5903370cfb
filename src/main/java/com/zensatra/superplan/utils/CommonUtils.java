/*
 * Collects static helpers for an Android app: bitmap blurring and round cropping, Glide-backed
 * image loading, status-bar text colour, string and number parsing, spreadsheet-style cell keys
 * and formulas for notes, HMAC-SHA256 request signing, media metadata, text-to-speech, note audio
 * upload and launcher shortcuts. The only mutable shared state is the static appContext. init
 * fills it and getDeviceId and getVideoInfo read it, so init must run before either of them. Keys
 * written by formatCellKey are parsed back by extractNumbers, and expandFunctionFormula passes
 * each range through convertCellList and normalizeCellRange to move a one-column or one-row range
 * from the start point's column or row onto the end point's; calculateToString formats what
 * evaluateArithmetic computes. Shortcut helpers use ShortcutManager on newer API levels and a
 * launcher broadcast on older ones, and uploadNoteAudio reports back only through EventBus events.
 */
package com.zensatra.superplan.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.MyPlanDetailActivity2;
import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.activity.note.SharedNoteDetailActivity;
import com.zensatra.superplan.bean.event.note.UploadNoteAudioEvent;
import com.zensatra.superplan.bean.model.VideoInfo;
import com.zensatra.superplan.bean.note.CellInfo;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.broadcast.ShortCutReceiver;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.note.FunctionFormLayout;
import com.zensatra.superplan.widget.note.NoteEditText;

import org.greenrobot.eventbus.EventBus;

import app.upload.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import cache.CacheStore;
import api.constants.IntentExtras;
import app.util.FileUploader;
import app.util.PermissionUtil;
import app.util.UiHelper;

/**
 * Every member is static, and the only state is appContext and the bitmapSacle constant, so all
 * helpers are called without an instance.
 */
public class CommonUtils {

    /**
     * Reads appContext, which stays null until init has run, so init must be called first; the id
     * itself comes from InstallationId.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        return InstallationId.getInstallationId(appContext);
    }

    /**
     * Blurs cheaply by working on a small copy: the input is shrunk to a tenth of each side,
     * blurred with the RenderScript intrinsic, then scaled back up ten times, so a radius of 25 on
     * the small image spreads over roughly 250 pixels of the original. The caller's bitmap is not
     * modified; a new bitmap is returned. Because enlarging multiplies by ten, a side that is not
     * a multiple of ten comes back slightly different: 1085 pixels becomes 108 or 109, then 1080
     * or 1090.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmapRs(Context context, Bitmap bitmap, float radius) {

        long start = System.currentTimeMillis();

        // Shrinking first means the blur touches about one hundredth of the pixels, e.g. 1080x720
        // becomes 108x72.
        bitmap = shrinkBitmap(bitmap);

        // The blur output is copied into this bitmap, so it must be mutable and have the same size
        // and config as the shrunk input.
        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(context);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // Typed exactly like the input allocation, so the output has the same dimensions as
        // mutableBitmap and copyTo fits.
        Allocation allOut = Allocation.createTyped(rs, allIn.getType());

        //Set the radius of the blur
        //Float range - greater than 0 and less than or equal to 25.
        blurScript.setRadius(radius);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        // setInput must come before forEach; the result lands in allOut, not in the input bitmap.
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the mutable copy
        allOut.copyTo(mutableBitmap);

        // 图片放大
        Bitmap newBitmap = enlargeBitmap(mutableBitmap);

        //After finishing everything, we destroy the Renderscript.
        rs.destroy();

        return newBitmap;
    }

    // 放大比例
    private final static int bitmapSacle = 10;

    /**
     * Scales both sides by 1/bitmapSacle with filtering, so 200x100 becomes 20x10. enlargeBitmap
     * multiplies by the same constant, so the two cancel out in size, and changing bitmapSacle
     * changes how wide the blur in blurBitmapRs spreads.
     */
    private static Bitmap shrinkBitmap(Bitmap bitmap) {

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / bitmapSacle, 1.0f / bitmapSacle);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return newbm;
    }

    /**
     * Scales back up by bitmapSacle; the ratio newWidth / width always equals bitmapSacle exactly,
     * so 20x10 becomes 200x100.
     */
    private static Bitmap enlargeBitmap(Bitmap bitmap) {

        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = width * bitmapSacle;
        int newHeight = height * bitmapSacle;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * 截取部分的bitmap
     *
     * @param bitmap
     * @return
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float roundPx) {

        // Crops a square from the bitmap and masks it to a circle when roundPx is 0, or to a
        // rounded square with corner radius roundPx otherwise. A landscape image gives its
        // horizontally centred square; a portrait or square image gives its top square. Null input
        // returns null.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float left;
        float right;
        float size;

        float cr;

        // Portrait or square: the square is the full width taken from the top rows, and the circle
        // radius is half the width.
        if (width <= height) {
            cr = width / 2;
            right = width;
            left = 0;
            size = right;
        } else {
            // Landscape: for 300x200, cr is 100, left is 50 and right is 250, so the source rect
            // is (50,0,250,200) and the output is 200x200. The halving uses integer division, so
            // an odd side of 201 gives a radius of 100.
            cr = height / 2;
            left = (width - height) / 2;
            size = height;
            right = width - left;
            // From here width holds the side length of the square output.
            width = height;
        }
        Bitmap outputBitmap = null;
        // ARGB_8888 keeps an alpha channel, so the area outside the mask stays transparent.
        outputBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();

        final Rect src = new Rect((int) left, 0, (int) right, (int) size);
        final Rect dst = new Rect(0, 0, (int) size, (int) size);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);

        // Starts from fully transparent pixels, so the mask drawn next is the only opaque area.
        canvas.drawARGB(0, 0, 0, 0);

        if (roundPx != 0) {
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        } else {
            canvas.drawCircle(cr, cr, cr, paint);
        }

        // SRC_IN keeps bitmap pixels only where the mask was drawn, which produces the round
        // shape; the mask must be drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return outputBitmap;
    }

    /**
     * Passing 0 selects the circle branch of toRoundedBitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {

        return toRoundedBitmap(bitmap, 0);
    }

    /**
     * 25 is the largest radius the intrinsic blur accepts, per the range note in blurBitmapRs.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {

        return blurBitmapRs(context, bitmap, 25f);
    }

    /**
     * Set only by init and held as the application context, so this static field keeps no Activity
     * alive.
     */
    private static Context appContext;

    /**
     * Formats each byte as two lowercase hex digits. %02x on a Byte treats negatives as unsigned,
     * so -1 gives "ff" and 10 gives "0a", and a 16-byte MD5 digest gives 32 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(String.format("%02x", bytes[i]));
        }
        return md5str.toString();//转换成16进制
    }

    /**
     * Stores the application context rather than the argument, so passing an Activity is fine;
     * must run before getDeviceId or getVideoInfo.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Used to skip Glide loads for an Activity that is finishing or destroyed; any context that is
     * not an Activity counts as alive.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isActivityAlive(Context context) {

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                }
            }
            return !activity.isFinishing();
        }
        return true;
    }

    /**
     * Accepts exactly eleven digits whose first is 1 and second is 3, 5, 7 or 8. matches needs the
     * whole string, so "13812345678" passes while a leading + or a twelfth digit fails. A null
     * argument throws NullPointerException.
     */
    public static boolean isPhoneNumber(String phoneNumer) {

        String regex = "[1][3578]\\d{9}";
        boolean matches = phoneNumer.matches(regex);
        if (matches) {//判断第一位和总位数

            return true;
        }
        return false;
    }

    /**
     * Null or empty counts as numeric here. Otherwise the whole string must be an optional minus
     * sign, digits, and an optional dot followed by at least one digit: "-3.5" passes, while "1.",
     * ".5", "+3" and "1e3" fail.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Digits, then an optional dot, then at most two more digits: "12", "12." and "12.34" match;
     * "12.345", ".5" and "-1" do not. Null throws NullPointerException.
     */
    public static boolean isDecimal(String str) {
        String regex = "^\\d+\\.?\\d{0,2}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Returns without loading when the context is a finishing or destroyed Activity.
     */
    public static void loadImage(Context context, Object imagePath, RequestOptions requestOptions, ImageView imageView) {
        if (!isActivityAlive(context)) {
            return;
        }
        Glide.with(context).load(imagePath).apply(requestOptions).into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, Object imagePath, ImageView imageView) {
        // error applies only when the load fails; nothing is shown in its place while loading.
        loadImage(context, imagePath, new RequestOptions().error(R.drawable.place_holder_rect), imageView);
    }

    /**
     * The siconpath argument is both the CacheStore key and the value sent to NetDao.getUserInfo.
     * A cached non-empty path is loaded directly; otherwise the path from the fetched user info is
     * loaded and then cached. The cache is written only on success with non-null user info, so a
     * failed lookup leaves the image unchanged and the next call fetches again.
     */
    public static void loadUserAvatar(Context context, String siconpath, ImageView imageView) {
        String cachedSiconpath = CacheStore.getString(siconpath, "");
        if (!TextUtils.isEmpty(cachedSiconpath)) {
            CommonUtils.loadCircleImage(context, cachedSiconpath, imageView);
            return;
        }

        NetDao.getUserInfo(context, siconpath, new NetDao.OnUserInfoListener() {
            @Override
            public void onSuccess(UserInfoData data) {
                UserInfo userinfo = data.getBody().getUserinfo();
                if (userinfo != null) {
                    CommonUtils.loadCircleImage(context, userinfo.getSiconpath(), imageView);
                    CacheStore.putString(siconpath, userinfo.getSiconpath());
                }
            }

            @Override
            public void onFailed(int code, String error) {

            }
        });
    }

    //设置MIUI状态栏字体颜色
    public static boolean setStatusBarDarkFlagMiui(Window window, boolean dark) {
        // Sets or clears a vendor window flag through reflection, reading the flag's value from a
        // static field of a class present only on some system builds. setExtraFlags takes a value
        // and a mask, so passing the flag twice sets it and passing 0 with the flag as mask clears
        // it. Any exception, including the class being absent, leaves the result false.
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the argument to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Toggles one bit of a private int field on the window's LayoutParams via reflection: with
     * value 0b0100 and bit 0b0001, dark gives 0b0101 and light gives 0b0100. Returns true only if
     * every reflective step succeeds; any exception returns false.
     */
    public static boolean setStatusBarDarkFlagMeizu(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Static field, so null is accepted as the instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the field alone does not reach the window; setAttributes pushes the
                // modified params back so the window applies them.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置状态栏字体颜色是否为深色
     *
     * @return 0:设置失败 1：miui设置成功 2：魅族设置成功 3：Android6.0以上设置成功
     */
    public static int setStatusBarDark(Activity activity, boolean dark) {
        // On API 23 and later it uses the platform flag and always reports 3. Between 19 and 22 it
        // tries the two reflective helpers above in order and reports 1 or 2 for the first that
        // succeeds. Below 19 it changes nothing and returns 0.
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = activity.getWindow().getDecorView();
                // setSystemUiVisibility replaces the whole flag set, so other visibility flags on
                // the decor view are cleared; LAYOUT_FULLSCREEN is kept in both branches so
                // content stays laid out under the status bar.
                decorView.setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                result = 3;//Android6.0以上的设置方式
            } else {
                if (setStatusBarDarkFlagMiui(activity.getWindow(), dark)) {
                    result = 1;
                } else if (setStatusBarDarkFlagMeizu(activity.getWindow(), dark)) {
                    result = 2;
                }
            }
        }
        return result;
    }


    /**
     * Blocking network read, so it has to run off the main thread, where Android throws
     * NetworkOnMainThreadException. Returns null when the URL is malformed, the connection fails,
     * or the stream cannot be decoded.
     */
    public static Bitmap downloadBitmap(String urlString) {

        Bitmap bmp = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConn = null;
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.connect();
            InputStream in;

            in = urlConn.getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * An empty or null url shows the rectangular placeholder at once; otherwise Glide decodes a
     * Bitmap and sets it when ready.
     */
    public static void loadImageBitmap(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.place_holder_rect);
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (bitmap !=null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });

    }

    /**
     * The empty-url default avatar is set before the Activity check, so it applies even to a
     * finishing Activity. Loaded bitmaps are cropped with toCircleBitmap before display.
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView) {

        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.default_circle_avatar);
            return;
        }
        if (!isActivityAlive(context)) {
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (bitmap !=null) {
                    imageView.setImageBitmap(CommonUtils.toCircleBitmap(bitmap));
                }
            }
        });
    }

    /**
     * Applies monospace, bold and white spans to characters 0 up to textLength; the rest keeps
     * default styling. A textLength above the string's length makes setSpan throw
     * IndexOutOfBoundsException.
     */
    public static SpannableString createHighlightedText(String originalText, int textLength) {
        SpannableString spannableString = new SpannableString(originalText);

        spannableString.setSpan(new TypefaceSpan("monospace"), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体为等宽字体
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体样式为加粗
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色为白色

        return spannableString;
    }

    /**
     * Takes the text between the last '/' and the last '.', so "h.x/img/pic.png" gives "pic". When
     * the last dot comes before the last slash, as in "h.x/img/pic?x=1", the name ends at the last
     * '?' or at the end, again giving "pic". An empty result, e.g. for "h.x/img/", falls back to
     * the MD5 of the whole string. Null or empty input is returned unchanged.
     */
    public static String getFileNameFromUrl(String src) {
        if(TextUtils.isEmpty(src))
            return src;
        int dotIndex = src.lastIndexOf('.');
        int slashIndex = src.lastIndexOf('/');
        String fileName = null;
        if (dotIndex < slashIndex) {
            dotIndex = src.lastIndexOf("?");
            if (dotIndex < 0) {
                dotIndex = src.length();
            }
        }
        fileName = src.substring(slashIndex + 1, dotIndex);
        if (TextUtils.isEmpty(fileName)) {
            fileName = md5(src);
        }

        return fileName;
    }


    /**
     * getBytes uses the platform default charset, which is UTF-8 on Android; the 16-byte digest
     * becomes 32 lowercase hex characters via bytesToHex. A missing MD5 provider surfaces as an
     * unchecked IllegalStateException.
     */
    public static String md5(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return bytesToHex(md.digest(data.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * (3, 12) gives "X3Y12". extractNumbers reverses it only for non-negative values, because '-'
     * is not a digit and is dropped.
     */
    public static String formatCellKey(int x, int y) {

        return "X" + x + "Y" + y;
    }

    /**
     * Collects every maximal run of digits in order: "X3Y12" gives [3, 12] and "X3Y12:X5Y7" gives
     * [3, 12, 5, 7]. A run too long for an int throws NumberFormatException; a string with no
     * digits gives an empty array.
     */
    public static int[] extractNumbers(String cellKey) {
        List<Integer> numbers = new ArrayList<>();
        StringBuilder numberBuilder = new StringBuilder();

        for (char c : cellKey.toCharArray()) {
            if (Character.isDigit(c)) {
                numberBuilder.append(c);
            } else if (numberBuilder.length() > 0) {
                numbers.add(Integer.parseInt(numberBuilder.toString()));
                numberBuilder.setLength(0);
            }
        }

        // 添加最后一个数字（如果存在）
        if (numberBuilder.length() > 0) {
            numbers.add(Integer.parseInt(numberBuilder.toString()));
        }

        // 转换为整数数组
        return numbers.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Expects "XaYb:XcYd". If the range lies in one column equal to start.x and end.x differs,
     * both ends move to column end.x; otherwise, if it lies in one row equal to start.y and end.y
     * differs, both ends move to row end.y. Example: "X2Y0:X2Y4" with start (2,5) and end (3,5)
     * becomes "X3Y0:X3Y4". Input without a colon, or with fewer than two numbers on a side, throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String normalizeCellRange(String cellRange, Point start, Point end) {
        String[] rangeParts = cellRange.split(":");

        String startKey = rangeParts[0];
        String endKey = rangeParts[1];

        int[] startArrs = CommonUtils.extractNumbers(startKey);
        int[] endKeArrs = CommonUtils.extractNumbers(endKey);

        Point startRange = new Point(startArrs[0], startArrs[1]);
        Point endRange = new Point(endKeArrs[0], endKeArrs[1]);

        // The column test wins, so at most one axis is changed.
        if (startRange.x == endRange.x && startRange.x == start.x && startRange.x != end.x) {
            startRange.x = end.x;
            endRange.x = end.x;
        } else if (startRange.y == endRange.y && startRange.y == start.y && startRange.y != end.y) {
            startRange.y = end.y;
            endRange.y = end.y;
        }

        String normalizedCellRange = CommonUtils.formatCellKey(startRange.x, startRange.y) + ":" + CommonUtils.formatCellKey(endRange.x, endRange.y);

        return normalizedCellRange;
    }

    /**
     * Splits on commas, passes each piece that FunctionFormLayout.rangeMatcher finds a match in
     * through normalizeCellRange, copies the rest, and joins them again with commas.
     */
    private static String convertCellList(String cellList, Point start, Point end) {
        String[] cellArrs = cellList.split(",");

        StringBuilder normalizedCells = new StringBuilder();
        for (String cell : cellArrs) {
            // reset rebinds the Matcher held by FunctionFormLayout to this piece, discarding its
            // previous input.
            Matcher rangeMatcher = FunctionFormLayout.rangeMatcher.reset(cell);
            String formatCell = cell;
            if (rangeMatcher.find()) {
                formatCell = normalizeCellRange(cell, start, end);
            }
            normalizedCells.append(formatCell).append(",");
        }

        // split returns at least one element even for an empty string, so at least one trailing
        // comma exists to delete.
        normalizedCells.deleteCharAt(normalizedCells.length() - 1);


        return normalizedCells.toString();
    }

    /**
     * Drops the first character of the formula and always puts "=" back. If
     * FunctionFormLayout.sumMatcher finds a match, group 1 is treated as the cell list and
     * rewritten into SUM(...); failing that, averageMatcher does the same for AVERAGE(...). If
     * group 1 is "X2Y0:X2Y4,X1Y1" with start (2,5) and end (3,5), the result is
     * "=SUM(X3Y0:X3Y4,X1Y1)". Any other formula comes back with its first character replaced by
     * "=".
     */
    public static String expandFunctionFormula(String formula, Point start, Point end) {
        if (TextUtils.isEmpty(formula)) {
            return formula;
        }
        // 去掉开头的一个字符
        String normalizedFormula = formula.substring(1);

        // The matchers run on the full formula, not on the stripped copy.
        Matcher sumMatcher = FunctionFormLayout.sumMatcher.reset(formula);
        if (sumMatcher.find()) {
            String cellList = sumMatcher.group(1);
            String normalizedCells = convertCellList(cellList, start, end);
            normalizedFormula = "SUM(" + normalizedCells + ")";
        } else {
            Matcher averageMatcher = FunctionFormLayout.averageMatcher.reset(formula);
            if (averageMatcher.find()) {
                String cellList = averageMatcher.group(1);
                String normalizedCells = convertCellList(cellList, start, end);
                normalizedFormula = "AVERAGE(" + normalizedCells + ")";
            }
        }

        return "=" + normalizedFormula;

    }


    /**
     * Numeric results are rounded to at most two decimals with trailing zeros removed, so "3.0"
     * becomes "3" and "3.3333333" becomes "3.33". Error markers and text pass through unchanged
     * because isNumeric rejects them, and so does a float printed in exponent form, such as 1.0E7
     * for ten million.
     */
    public static String calculateToString(List<String> values) {

        String result = evaluateArithmetic(values);

        if (isNumeric(result)) {
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            float floatResult = Float.parseFloat(result);
            result = decimalFormat.format(floatResult);
        }

        return result;


    }

    /**
     * Folds the items left to right with no precedence, starting from 0 with "+". Each operator
     * item replaces the pending operator and each numeric item applies it, so
     * ["2","+","3","×","4"] gives (0+2+3)×4 = 20. Empty items are skipped. Numbers only give the
     * float as text. Numbers mixed with text show a toast and give "###". A one-item list of text
     * returns that item, and text in a longer list shows a toast and gives "#VALUE!". Anything
     * else, such as an empty list or only operators, gives "0".
     */
    public static String evaluateArithmetic(List<String> values) {
        boolean containsOperator = false;
        boolean containsText = false;
        String currentOperator = "+";

        float result = 0;

        for (String item : values) {
            if (TextUtils.isEmpty(item)) continue;
            if ("+".equals(item) || "-".equals(item) || "*".equals(item) || "/".equals(item) ||
                    "÷".equals(item) || "×".equals(item)) {
                // The × and ÷ signs are accepted as equivalents of * and /.
                currentOperator = item;
            } else if (isNumeric(item)) {
                if ("+".equals(currentOperator)) {
                    result += Float.parseFloat(item);
                } else if ("-".equals(currentOperator)) {
                    result -= Float.parseFloat(item);
                } else if ("*".equals(currentOperator) || "×".equals(currentOperator)) {
                    result *= Float.parseFloat(item);
                } else if ("/".equals(currentOperator) || "÷".equals(currentOperator)) {
                    result /= Float.parseFloat(item);
                }
                // Set for every numeric item, whether or not an operator came before it.
                containsOperator = true;
            } else {
                containsText = true;
            }
        }

        if (containsOperator && !containsText) {
            return String.valueOf(result);
        } else if (containsOperator && containsText) {
            UiHelper.showToast("单元格里的内容不是数字");
            return "###";
        } else if (containsText && values.size() == 1) {
            return values.get(0);
        } else if (containsText && values.size() > 1) {
            UiHelper.showToast("单元格里的内容不是数字!");
            return "#VALUE!";
        }


        return "0";
    }

    /**
     * Ids 0 to 11 map to the icon with the same two-digit suffix. Anything else returns 0, which
     * is not a valid resource id, so callers have to check for it.
     */
    public static int getTagIconRes(int tagId) {
        if (tagId == 0) {
            return R.drawable.note_tag_icon_00;
        } else if (tagId == 1) {
            return R.drawable.note_tag_icon_01;
        } else if (tagId == 2) {
            return R.drawable.note_tag_icon_02;
        } else if (tagId == 3) {
            return R.drawable.note_tag_icon_03;
        } else if (tagId == 4) {
            return R.drawable.note_tag_icon_04;
        } else if (tagId == 5) {
            return R.drawable.note_tag_icon_05;
        } else if (tagId == 6) {
            return R.drawable.note_tag_icon_06;
        } else if (tagId == 7) {
            return R.drawable.note_tag_icon_07;
        } else if (tagId == 8) {
            return R.drawable.note_tag_icon_08;
        } else if (tagId == 9) {
            return R.drawable.note_tag_icon_09;
        } else if (tagId == 10) {
            return R.drawable.note_tag_icon_10;
        } else if (tagId == 11) {
            return R.drawable.note_tag_icon_11;
        }
        return 0;
    }

    /**
     * Keys HMAC-SHA256 with the UTF-8 bytes of key and returns the 32-byte digest as 64 uppercase
     * hex characters.
     */
    public static String hmacSha256Hex(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        mac.init(secret_key);
        byte[] digest = mac.doFinal(data.getBytes("UTF-8"));

        // 将字节数组转换为十六进制字符串
        StringBuilder result = new StringBuilder();
        for (byte b : digest) {
            // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the last two, which
            // preserves leading zeros: byte 0x0A becomes 0x10A, "10a", then "0a".
            result.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }
        return result.toString().toUpperCase();
    }

    /**
     * Joins "k=v&" pairs for keys in String sort order, which is case-sensitive so uppercase sorts
     * first. The "sign" key and blank values are skipped and the remaining values trimmed. The
     * text ends with "key=" followed by the key and is signed with hmacSha256Hex under the same
     * key. For {b:"2", a:" 1 ", sign:"x", c:""} the signed text is "a=1&b=2&key=" plus the key. A
     * null value throws NullPointerException at trim.
     */
    public static String signParams(Map<String, String> params, String key) throws Exception {


        Set<String> keysSet = params.keySet();
        String[] keys = keysSet.toArray(new String[keysSet.size()]);
        Arrays.sort(keys);
        StringBuilder temp = new StringBuilder();
        // 遍历排序后的字典，将所有参数按"key=value"格式拼接在一起
        for (String k : keys) {
            if (!k.equals("sign") && params.get(k).trim().length() > 0) { // 跳过sign字段和空值字段
                temp.append(k).append("=").append(params.get(k).trim()).append("&");
            }
        }

        // 拼接API密钥
        temp.append("key=").append(key);
        String toSignString = temp.toString();

        return hmacSha256Hex(toSignString, key).toUpperCase();
    }

    /**
     * Taken from the resources' display metrics, which describe the app's usable area and can be
     * smaller than what getRealMetrics reports.
     */
    public static int getScreenWidth(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().widthPixels;
    }

    /**
     * Same source as getScreenWidth, so this height can leave out system bars that
     * getRealScreenHeight includes.
     */
    public static int getScreenHeight(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getRealScreenHeight(Context context) {
        // getRealMetrics reports the full display, including areas taken by system bars. The
        // context must supply WINDOW_SERVICE.
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metric);
        int h = metric.heightPixels;

        return h;
    }

    /**
     * 获取状态栏的高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension named status_bar_height; getIdentifier returns 0 when it
        // is absent, and the method then returns 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Helper method to set the alpha (opacity) on a hex color
     *
     * @param hexColor The color to set the alpha on
     * @param alpha    A value between 0 and 1 - 0 being transparent and 1 opaque
     */
    public static String applyAlpha(String hexColor, float alpha) {
        // Expects "#RRGGBB" and inserts the alpha as two hex digits after the '#': 0.5 gives
        // round(127.5) = 128, "80", so "#FF0000" becomes "#80FF0000". The first character is
        // dropped whatever it is. Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(hexColor)) {
            return hexColor;
        }
        int ialpha = Math.round(alpha * 255);
        String hexAlpha = String.format("%02x", ialpha);
        return "#" + hexAlpha + hexColor.substring(1);
    }

    // 将颜色值规范为 #RRGGBB 格式
    public static String normalizeHexColor(String hexcolor) {
        // Parses everything after the first character as hex and keeps only the low 24 bits, so
        // "#80FF0000" becomes "#FF0000" and "#abc" becomes "#000ABC". Color.rgb adds an opaque
        // alpha, which the 0xFFFFFF mask removes again. Non-hex text, or more than 16 hex digits,
        // throws NumberFormatException.
        if (TextUtils.isEmpty(hexcolor)) {
            return hexcolor;
        }
        //把16进制的颜色转换为10进制
        long tempL = Long.parseLong(hexcolor.substring(1).toUpperCase(), 16);

        //分别取出RGB的值
        int R = (int) ((tempL >> 16) & 0xFF);
        int G = (int) ((tempL >> 8) & 0xFF);
        int B = (int) (tempL & 0xFF);
        return String.format("#%06X", Color.rgb(R, G, B) & 0xFFFFFF);
    }

    /**
     * Reads the alpha of a color string and rounds it to one decimal: "#80FF0000" has alpha 128,
     * and 128/255 = 0.502 gives 0.5, while "#FF0000" gives 1.0. Null or empty means opaque.
     * Strings Color.parseColor cannot read throw IllegalArgumentException.
     */
    public static float parseAlpha(String hexColor) {
        if (TextUtils.isEmpty(hexColor)) {
            return 1;
        }
        int intColor = Color.parseColor(hexColor);
        float result = Color.alpha(intColor) / 255f;
        // Casting before dividing by 10 keeps the division in float.
        result = (float) Math.round(result * 10) / 10;
        return result;
    }

    /**
     * Strips trailing slashes from the path and returns its final run of digits, so a path of
     * "/item/12345/" gives "12345". The query string is not part of getPath and is ignored.
     * Returns null when the path does not end in digits or the URL is malformed; a malformed URL
     * is also printed to standard error.
     */
    public static String getIdFromUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            String path = url.getPath();
            String numericId = path.replaceAll("/+$", "");
            Pattern pattern = Pattern.compile("\\d+$");
            Matcher matcher = pattern.matcher(numericId);

            if (matcher.find()) {
                return matcher.group();
            }
        } catch (MalformedURLException e) {
            System.err.println("Invalid URL: " + e.getMessage());
        }
        return null;
    }

    /**
     * Prepares the file synchronously, so the caller blocks while the media is opened. Returns the
     * duration in milliseconds, or -1 on any exception, and releases the player on both paths.
     */
    public static long getAudioDuration(String audioPath) {

        MediaPlayer mediaPlayer = new MediaPlayer();
        long audioDuration;
        try {
            // 设置数据源
            mediaPlayer.setDataSource(audioPath);
            // 准备播放器（同步方式）
            mediaPlayer.prepare();
            audioDuration = mediaPlayer.getDuration();
            // 释放资源
            mediaPlayer.release();

        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return -1l;
        }
        return audioDuration;
    }


    /**
     * Reads through appContext, so init must have run. Fields are filled one by one. The first
     * exception, such as a missing duration making Long.parseLong throw, is printed and stops the
     * filling, leaving later fields at their defaults, and the object is returned either way.
     * Missing width, height, rotation or bitrate become 0. An IOException from release is rethrown
     * unchecked.
     */
    public static VideoInfo getVideoInfo(Uri uri) {
        long length;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        VideoInfo videoInfo = new VideoInfo();
        try {
            // 提取基本数据
            retriever.setDataSource(appContext, uri);

            length = Long.parseLong(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));// 获取视频的时间
            videoInfo.setDuration(length);
            videoInfo
                    .setMimeType(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));// 获取视频的MIME类型
            String strWidth = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int width = strWidth == null ? 0 : Integer.parseInt(strWidth);// 获取视频的宽
            videoInfo.setWidth(width);
            String strHeight = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int height = strHeight == null ? 0 : Integer.parseInt(strHeight);// 获取视频的高
            videoInfo.setHeight(height);

            String strRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int rotation = strRotation == null ? 0 : Integer.parseInt(strRotation);// 获取视频的rotation
            videoInfo.setRotation(rotation);

            String strBitrate = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            long bitrate = TextUtils.isEmpty(strBitrate) ? 0 : Long.parseLong(strBitrate);// 获取视频的比特率
            videoInfo.setBitrate(bitrate);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }


        return videoInfo;
    }

    /**
     * Removes everything from the last '#' on: "clip#3.mp4" gives "clip". Without a '#' the string
     * is returned whole; null or empty gives "".
     */
    public static String stripHashSuffix(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int index = str.lastIndexOf("#");
        if (index < 0) {
            index = str.length();
        }

        return str.substring(0, index);

    }

    /**
     * Parses the number between the last '#' and the last '.' after it: "clip#3.mp4" gives 3 and
     * "clip#12" gives 12. If the last dot comes before the '#', as in "a.b#4", the number runs to
     * the end and gives 4. No '#', nothing after it, or a non-number such as "clip#x.mp4" gives 0;
     * the non-number case also prints the exception.
     */
    public static int getHashIndex(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int start = str.lastIndexOf("#");

        if (start < 0) {
            return 0;
        }

        int end = str.lastIndexOf(".");
        if (end < start) {
            end = str.length();
        }
        start += 1;

        String index_str = str.substring(start, end);
        if (TextUtils.isEmpty(index_str)) {
            return 0;
        }
        Integer index = 0;

        try {
            index = Integer.parseInt(index_str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * "/a/b/photo.jpg" gives "photo" and "photo.tar.gz" gives "photo.tar". The last path segment
     * must contain a dot; otherwise substring receives -1 and throws
     * StringIndexOutOfBoundsException.
     */
    public static String getFileNameWithoutExtension(String path) {
        String file = path.substring(path.lastIndexOf("/") + 1);
        String fileName = file.substring(0, file.lastIndexOf("."));
        return fileName;
    }

    /**
     * ("/x", "a") gives "/x/a.jpg" on Android, where File.separator is "/".
     */
    public static String buildJpgPath(String parent, String name) {
        return parent + File.separator + name + ".jpg";
    }

    /**
     * Parses the text after the last '.' as an int: "frame.12" gives 12. Null, empty, no dot,
     * nothing after the dot, or non-digits such as "a.jpg" give -1; the non-digit case also prints
     * the exception.
     */
    public static int getDotIndex(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }

        int start = str.lastIndexOf(".");

        if (start < 0) {
            return -1;
        }

        String index_str = str.substring(start + 1);
        if (TextUtils.isEmpty(index_str)) {
            return -1;
        }
        int index = -1;

        try {
            index = Integer.parseInt(index_str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Removes every bracketed section non-greedily, so "a [x] b [y] c" keeps the text between the
     * brackets. It then splits only on the ASCII marks , . ; ? : !, so full-width punctuation does
     * not split. Each piece is queued with QUEUE_ADD and plays in order after anything already
     * queued. Null text throws NullPointerException.
     */
    public static void speakText(TextToSpeech tts, String text) {
        // 使用正则表达式移除所有[]及其中间的内容
        text = text.replaceAll("\\[.*?\\]", "");

        // 使用正则表达式按标点符号拆分文本
        String[] sentences = text.split("[,.;?:!]");

        // 遍历每个句子片段
        for (String sentence : sentences) {
            // Back-to-back punctuation such as "..." leaves empty pieces, which are not spoken.
            if (sentence.trim().isEmpty()) continue;
            // 朗读当前句子片段
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.5f);
            // The utterance id is the trimmed piece, so repeated pieces share one id in progress
            // callbacks.
            tts.speak(sentence, TextToSpeech.QUEUE_ADD, params, sentence.trim());
        }
    }

    /**
     * Uploads the file through FileUploader and reports only through UploadNoteAudioEvent posts.
     * filePath and editBeanId go into every event so receivers can match it to the note item.
     * Progress events carry complete false; the success event carries complete true and the
     * returned URL.
     */
    public static void uploadNoteAudio(Context context,String filePath,long editBeanId){

        FileUploader.upload(context, "1", new File(filePath), new UploadCallback() {

            @Override
            public void onStart() {
                //上传开始
            }

            @Override
            public void onSuccess(String imgUrl, String imgDesc) {
                //上传成功
                UploadNoteAudioEvent uploadNoteAudioEvent = new UploadNoteAudioEvent();
                uploadNoteAudioEvent.setComplete(true);
                uploadNoteAudioEvent.setAudioUrl(imgUrl);
                uploadNoteAudioEvent.setAudioPath(filePath);
                uploadNoteAudioEvent.setEditBeanId(editBeanId);
                EventBus.getDefault().post(uploadNoteAudioEvent);


            }

            @Override
            public void onProgress(long count, long current) {
                //上传中
                UploadNoteAudioEvent uploadNoteAudioEvent = new UploadNoteAudioEvent();
                uploadNoteAudioEvent.setEditBeanId(editBeanId);
                // Percent of the count: 512 of 2048 gives 25. A count of 0 makes the float
                // division infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                int progress = (int) (current * 100.0f / count);
                uploadNoteAudioEvent.setProgress(progress);
                uploadNoteAudioEvent.setComplete(false);
                uploadNoteAudioEvent.setAudioPath(filePath);

                EventBus.getDefault().post(uploadNoteAudioEvent);


            }

        });
    }

    /**
     * Builds a Gson whose exclusions apply to serialization only. It skips any field named content
     * or editText in any class, every field declared by a class whose simple name equals
     * SpannableStringBuilder's, and any class whose simple name equals NoteEditText's. Matching is
     * by simple name, so same-named classes in other packages are skipped too. Deserialization is
     * unaffected.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {

                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        if ("content".equals(f.getName()) || f.getDeclaringClass().getSimpleName().equals(SpannableStringBuilder.class.getSimpleName()) || "editText".equals(f.getName())) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {//过滤掉不想要的类
                        if (clazz.getSimpleName().equals(NoteEditText.class.getSimpleName())) {
                            return true;
                        }
                        return false;
                    }
                }).create();
    }

    /**
     * Always prints two decimals: 3.14159 gives "3.14", 2 gives "2.00" and 0.5 gives "0.50".
     * Rounding uses DecimalFormat's default half-even mode.
     */
    public static String formatTwoDecimals(double value) {

        DecimalFormat df = new DecimalFormat("#0.00");
        String formattedValue = df.format(value);

        return formattedValue;
    }

    /**
     * Builds a new list with each element passed to CellInfo's copy constructor; how deep each
     * copy goes is up to that constructor. A null list throws NullPointerException.
     */
    public static List<CellInfo> copyCellInfos(List<CellInfo> cellInfos) {
        return cellInfos.stream()
                .map(CellInfo::new)
                .collect(Collectors.toList());
    }

    // 按序号设置对应的图片资源
    public static void setIndexImage(ImageView imageView, int index) {
        // Index 0 to 11 maps to note_folder_icon_1 to note_folder_icon_12, one higher than the
        // index; any other index leaves the view unchanged.
        int resId;
        if (index == 0) {
            resId = R.drawable.note_folder_icon_1;
        } else if (index == 1) {
            resId = R.drawable.note_folder_icon_2;
        } else if (index == 2) {
            resId = R.drawable.note_folder_icon_3;
        } else if (index == 3) {
            resId = R.drawable.note_folder_icon_4;
        } else if (index == 4) {
            resId = R.drawable.note_folder_icon_5;
        } else if (index == 5) {
            resId = R.drawable.note_folder_icon_6;
        } else if (index == 6) {
            resId = R.drawable.note_folder_icon_7;
        } else if (index == 7) {
            resId = R.drawable.note_folder_icon_8;
        } else if (index == 8) {
            resId = R.drawable.note_folder_icon_9;
        } else if (index == 9) {
            resId = R.drawable.note_folder_icon_10;
        } else if (index == 10) {
            resId = R.drawable.note_folder_icon_11;
        } else if (index == 11) {
            resId = R.drawable.note_folder_icon_12;
        } else {
            return;
        }
        imageView.setImageResource(resId);
    }

    // 按序号设置对应的背景资源
    public static void setIndexBackground(TextView textView, int index) {
        // Uses the same table as setIndexImage but sets a background, so the two tables have to
        // change together for a folder to show the same icon in both places.
        int resId;
        if (index == 0) {
            resId = R.drawable.note_folder_icon_1;
        } else if (index == 1) {
            resId = R.drawable.note_folder_icon_2;
        } else if (index == 2) {
            resId = R.drawable.note_folder_icon_3;
        } else if (index == 3) {
            resId = R.drawable.note_folder_icon_4;
        } else if (index == 4) {
            resId = R.drawable.note_folder_icon_5;
        } else if (index == 5) {
            resId = R.drawable.note_folder_icon_6;
        } else if (index == 6) {
            resId = R.drawable.note_folder_icon_7;
        } else if (index == 7) {
            resId = R.drawable.note_folder_icon_8;
        } else if (index == 8) {
            resId = R.drawable.note_folder_icon_9;
        } else if (index == 9) {
            resId = R.drawable.note_folder_icon_10;
        } else if (index == 10) {
            resId = R.drawable.note_folder_icon_11;
        } else if (index == 11) {
            resId = R.drawable.note_folder_icon_12;
        } else {
            return;
        }
        textView.setBackgroundResource(resId);
    }

    /**
     * setOptionalIconsVisible on the AppCompat MenuBuilder makes item icons show in overflow
     * menus; any other Menu implementation is left unchanged.
     */
    public static void configureMenu(Menu menu) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }

    // 用计划列表更新桌面长按快捷方式
    public static void updatePlanShortcuts(Context context, List<PlanDetail> plans) {
        // On API 25 and later, replaces all dynamic shortcuts with one per plan from the head of
        // the list, up to the per-activity maximum. Ids are positional ("id0", "id1" and so on),
        // so reordering plans reuses an id for a different plan. With a maximum of 4 and 6 plans,
        // only the first 4 get shortcuts; null or an empty list clears them all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            // Runs up to the platform maximum and skips indexes beyond the end of the list.
            for (int i = 0; i < shortcutManager.getMaxShortcutCountPerActivity(); i++) {
                if (plans != null && i < plans.size()) {
                    Long planId = plans.get(i).getPlanid();
                    String title = plans.get(i).getTitle();
                    Intent intent = new Intent(context, MyPlanDetailActivity2.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra(IntentExtras.PLAN_ID, planId);
                    shortcuts.add(new ShortcutInfo.Builder(context, "id" + i).setShortLabel(title).setLongLabel(title)
                            .setIcon(Icon.createWithResource(context, R.mipmap.shortcut_plan_icon)).setIntent(intent).build());
                }
            }
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    /**
     * On API 26 and later, asks the launcher to pin a shortcut whose id is the plan id as text and
     * which opens MyPlanDetailActivity2 with that id. If pinning is unsupported, nothing happens.
     * The PendingIntent broadcasts to ShortCutReceiver once the pin is confirmed. Older versions
     * send the install-shortcut broadcast instead, with duplicates allowed.
     */
    public static void pinPlanShortcut(Context context, Long planId, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                Intent intent = new Intent(context, MyPlanDetailActivity2.class);
                intent.putExtra(IntentExtras.PLAN_ID, planId);
                intent.setAction(Intent.ACTION_VIEW);
                // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31 and later.
                // Request code 0 with the same receiver intent means every pin method shares one
                // PendingIntent, updated in place.
                shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(context, String.valueOf(planId))
                                .setIcon(Icon.createWithResource(context, R.mipmap.shortcut_plan_icon)).setShortLabel(title).setIntent(intent)
                                .build(),
                        PendingIntent.getBroadcast(context, 0, new Intent(context, ShortCutReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            }
        } else {
            // 旧版桌面通过广播创建快捷方式
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra("duplicate", true);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.mipmap.shortcut_plan_icon));
            Intent launchIntent = new Intent();
            launchIntent.setClass(context, MyPlanDetailActivity2.class);
            launchIntent.putExtra(IntentExtras.PLAN_ID, planId);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same flow as pinPlanShortcut, except the shortcut id is noteId, the target is
     * NoteDetailActivity, and both extras travel in the intent.
     */
    public static void pinNoteShortcut(Context context, String noteId, String title, String firstExtra, String secondExtra) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                Intent intent = new Intent(context, NoteDetailActivity.class);
                intent.putExtra(IntentExtras.NOTE_ID, noteId);
                intent.putExtra(IntentExtras.NOTE_EXTRA_FIRST, firstExtra);
                intent.putExtra(IntentExtras.NOTE_EXTRA_SECOND, secondExtra);
                intent.setAction(Intent.ACTION_VIEW);
                shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(context, noteId)
                                .setIcon(Icon.createWithResource(context, R.mipmap.shortcut_note_icon)).setShortLabel(title).setIntent(intent)
                                .build(),
                        PendingIntent.getBroadcast(context, 0, new Intent(context, ShortCutReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            }
        } else {
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra("duplicate", true);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.mipmap.shortcut_note_icon));
            Intent launchIntent = new Intent();
            launchIntent.setClass(context, NoteDetailActivity.class);
            launchIntent.putExtra(IntentExtras.NOTE_ID, noteId);
            launchIntent.putExtra(IntentExtras.NOTE_EXTRA_FIRST, firstExtra);
            launchIntent.putExtra(IntentExtras.NOTE_EXTRA_SECOND, secondExtra);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            context.sendBroadcast(intent);
        }
    }

    // 已固定的快捷方式只重新启用，否则请求固定
    public static void pinSharedNoteShortcut(Context context, String noteId, String title, String firstExtra, String secondExtra) {
        // On API 26 and later, requests a pin only when no pinned shortcut has id noteId. An
        // already pinned one, perhaps disabled by disablePinnedShortcut, is re-enabled instead and
        // a toast is shown. Ids are the raw noteId, the same scheme pinNoteShortcut uses, so both
        // kinds of note shortcut share one id space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                boolean pinned = false;
                for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
                    if (noteId.equals(info.getId())) {
                        pinned = true;
                        break;
                    }
                }
                if (!pinned) {
                    Intent intent = new Intent(context, SharedNoteDetailActivity.class);
                    intent.putExtra(IntentExtras.NOTE_ID, noteId);
                    intent.putExtra(IntentExtras.NOTE_EXTRA_FIRST, firstExtra);
                    intent.putExtra(IntentExtras.NOTE_EXTRA_SECOND, secondExtra);
                    intent.setAction(Intent.ACTION_VIEW);
                    shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(context, noteId)
                                    .setIcon(Icon.createWithResource(context, R.mipmap.shortcut_note_icon)).setShortLabel(title).setIntent(intent)
                                    .build(),
                            PendingIntent.getBroadcast(context, 0, new Intent(context, ShortCutReceiver.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender());
                    // Returning here confines the enable and toast below to shortcuts that were
                    // already pinned.
                    return;
                }
                shortcutManager.enableShortcuts(Arrays.asList(new String[]{noteId}));
                UiHelper.showToast("启用快捷方式成功");
            }
        } else {
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra("duplicate", true);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.mipmap.shortcut_note_icon));
            Intent launchIntent = new Intent();
            launchIntent.setClass(context, SharedNoteDetailActivity.class);
            launchIntent.putExtra(IntentExtras.NOTE_ID, noteId);
            launchIntent.putExtra(IntentExtras.NOTE_EXTRA_FIRST, firstExtra);
            launchIntent.putExtra(IntentExtras.NOTE_EXTRA_SECOND, secondExtra);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            context.sendBroadcast(intent);
        }
    }

    /**
     * On API 25 and later, disables the given ids, which removes matching dynamic shortcuts and
     * leaves pinned ones in place but disabled. Older versions send an uninstall broadcast that
     * identifies the shortcut by name only. Any exception is printed and swallowed.
     */
    public static void removeShortcuts(Context context, String name, List<String> ids) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                context.getSystemService(ShortcutManager.class).disableShortcuts(ids);
            } else {
                Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when PermissionUtil reports a device of the kind it checks for and auto-start
     * is not allowed. Otherwise, on API 26 and later with pin support, disables id only if it is
     * currently pinned; in every other case nothing happens.
     */
    public static void disablePinnedShortcut(Context context, String id) {
        if (PermissionUtil.isXiaomiDevice() && !PermissionUtil.isAutoStartAllowed(context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                boolean pinned = false;
                for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
                    if (id.equals(info.getId())) {
                        pinned = true;
                        break;
                    }
                }
                if (pinned) {
                    shortcutManager.disableShortcuts(Arrays.asList(new String[]{id}));
                }
            }
        }
    }

    /**
     * Mirrors disablePinnedShortcut, with the same early return, and re-enables id only when it is
     * currently pinned.
     */
    public static void enablePinnedShortcut(Context context, String id) {
        if (PermissionUtil.isXiaomiDevice() && !PermissionUtil.isAutoStartAllowed(context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                boolean pinned = false;
                for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
                    if (id.equals(info.getId())) {
                        pinned = true;
                        break;
                    }
                }
                if (pinned) {
                    shortcutManager.enableShortcuts(Arrays.asList(new String[]{id}));
                }
            }
        }
    }

}
