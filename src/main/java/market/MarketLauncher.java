package market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 跳轉Google play或是安装市场,先判断有没安装,有安装直接提示安装
 */
public class MarketLauncher {


    /**
     * Store package names tried in array order when passed to launchMarketByPriority; the first
     * one that isInstalled finds wins.
     */
    public static final String[] marketPackages = {
            "com.tencent.android.qqdownloader",
            "com.baidu.appsearch",
            "com.qihoo.appstore",
            "com.wandoujia.phoenix2",
            "com.xiaomi.market",
            "com.huawei.appmarket",
            "com.oppo.market",
            "com.bbk.appstore",
            "com.meizu.mstore"
    };

    /**
     * 指定应用市场的包名，如QQ应用宝包名 "com.tencent.android.qqdownloader", 如果不存在则跳转其他应用市场
     *
     * @param activity
     * @param packageName
     * @param marketPkg
     */
    public static void launchMarketInPackage(Activity activity, String packageName, String marketPkg, Callback callback) {
        try {
            // The exception thrown here is caught below and reported as onFailure, so callers only
            // ever see the callback.
            if (TextUtils.isEmpty(packageName)) {
                throw new IllegalArgumentException("\u5e94\u7528\u5305\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            PackageManager packageManager = activity.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the check to activities that accept implicit
            // default-category intents, which is what startActivity will use.
            boolean noSuchMarket = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null;
            // Only a named store can be dropped for a retry; with no name, the first check already
            // covered every handler.
            if (noSuchMarket && !TextUtils.isEmpty(marketPkg)) {
                //所选应用商店不存在，尝试跳转其他应用市场
                intent.setPackage(null);
                noSuchMarket = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null;
            }
            // noSuchMarket is true here only when neither the named store nor any other handler
            // resolved the intent.
            if(!noSuchMarket){
                activity.startActivity(intent);
                if(callback != null){
                    callback.onSuccess();
                }
            }else if(callback != null){
                callback.onFailure();
            }
        } catch (Exception e) {
            // Any exception, including the empty-name check and a failing startActivity, is
            // reported as onFailure.
            e.printStackTrace();
            if(callback != null){
                callback.onFailure();
            }
        }
    }

    /**
     * 跳转默认应用市场
     *
     * @param activity
     * @param packageName
     */
    public static void launchMarket(Activity activity, String packageName, Callback callback) {
        // An empty store name means no package is set, so any handler that resolves the intent is
        // used.
        launchMarketInPackage(activity, packageName, "", callback);
    }

    /**
     * 在手机中搜索应用市场，按优先级依次判断是否安装，一旦有，则直接使用
     */
    public static void launchMarketByPriority(Activity activity, String packageName, String[] marketPkg, Callback callback) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                throw new IllegalArgumentException("\u5e94\u7528\u5305\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            String installMarketPkg = null;
            // The loop stops at the first installed entry, so array order is priority; a null
            // array throws and ends in onFailure.
            for (String pkg : marketPkg) {
                if (isInstalled(activity, pkg, false)) {
                    installMarketPkg = pkg;
                    break;
                }
            }
            // If none of the listed stores is installed, the intent stays unpinned and any market
            // handler may take it; unlike launchMarketInPackage, there is no second resolve pass.
            if (!TextUtils.isEmpty(installMarketPkg)) {
                intent.setPackage(installMarketPkg);
            }
            PackageManager packageManager = activity.getPackageManager();
            boolean noSuchMarket = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null;
            if (noSuchMarket) {
                if(callback != null){
                    callback.onFailure();
                }
            } else {
                activity.startActivity(intent);
                if(callback != null){
                    callback.onSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null){
                callback.onFailure();
            }
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    public static boolean isInstalled(Activity activity, String pkName, boolean checkIsEnable) {
        // Becomes true when getPackageInfo finds pkName; with checkIsEnable it takes the
        // application's enabled flag instead, so a disabled but installed package gives false.
        boolean isInstall = false;
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                isInstall = true;
                if (checkIsEnable) {
                    ApplicationInfo ai = packageManager.getApplicationInfo(pkName, 0);
                    isInstall = ai.enabled;
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // PackageManager signals a package that is not installed by throwing this exception,
            // so it maps to false rather than an error.
            isInstall = false;
        }
        return isInstall;
    }

    /**
     * 跳转海外版Google Play商店，未安装则打开网页版
     *
     * @param activity
     * @param packageName
     */
    public static void launchOverseasMarket(Activity activity, String packageName, Callback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details" + "?id=" + packageName));
            intent.setPackage("com.android.vending");
            // Because the intent is pinned to com.android.vending, it resolves only when that
            // package has a matching activity; otherwise the web fallback runs.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                if(callback != null){
                    callback.onSuccess();
                }
            } else {
                //没安装 play store
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                // The same listing as an https URL, which a browser can resolve.
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (webIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(webIntent);
                    if(callback != null){
                        callback.onSuccess();
                    }
                } else {
                    if(callback != null){
                        callback.onFailure();
                    }
                }
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here; other runtime exceptions propagate to
            // the caller.
            if(callback != null){
                callback.onFailure();
            }
        }
    }

    /**
     * onSuccess is called after startActivity returns; onFailure is called when no handler
     * resolves or a caught exception occurs.
     */
    public interface Callback {

        void onSuccess();

        void onFailure();
    }
}
