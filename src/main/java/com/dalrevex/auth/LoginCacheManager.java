package com.dalrevex.auth;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalrevex.manager.UnionManager;
import com.dalrevex.model.ConfigResponse;
import com.dalrevex.model.ConfigResponse.PullItem;
import com.dalrevex.model.LoginRecord;
import com.zendevan.config.LoginConfig;
import com.zendevan.util.AesCrypto;
import com.zendevan.util.PackageUtils;
import com.zendevan.util.PreferenceUtils;
import com.zendevan.util.CryptoUtils;
import com.zendevan.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LoginCacheManager {

    public static List<PullItem> defaultPackages = new ArrayList<>();
    public static List<PullItem> gameHostPackages = new ArrayList<>();

    static{
        defaultPackages.add(new PullItem("", "com.market2345", "", 86));
        defaultPackages.add(new PullItem("", "com.browser2345", "", 132));
        defaultPackages.add(new PullItem("", "com.startinghandak", "", 120));
        defaultPackages.add(new PullItem("", "com.tianqi2345", "", 76));
        defaultPackages.add(new PullItem("", "com.calendar2345", "", 22));
        defaultPackages.add(new PullItem("", "com.ellania", "", 0));
        defaultPackages.add(new PullItem("", "com.planet.light2345", "", 0));

        gameHostPackages.add(new PullItem("", "com.market2345", "", 89));
        gameHostPackages.add(new PullItem("", "com.browser2345", "", 134));
        gameHostPackages.add(new PullItem("", "com.startinghandak", "", 121));
        gameHostPackages.add(new PullItem("", "com.tianqi2345", "",  77));
        gameHostPackages.add(new PullItem("", "com.calendar2345", "", 24));
        gameHostPackages.add(new PullItem("", "com.planet.light2345", "", 6));
    }

    /**
     * @param supportedAccounts accounts to be filtered.
     * @param dropDuplicates whether to drop repeated accounts with the same PassId, keeping the newest one.
     * @return the sorted valid accounts, or null if context or supportedAccounts is null.
     */
    private static List<LoginRecord> collectValidAccounts(Context context,
            List<LoginRecord> supportedAccounts, boolean dropDuplicates) {

        List<LoginRecord> validAccounts = null;
        if(context != null && supportedAccounts != null) {

            String packageFrom = PackageUtils.getPackageName(context);
            validAccounts = new ArrayList<>();

            for (LoginRecord account : supportedAccounts) {

                if (! isAccountValid(context, packageFrom, account)) {
                    continue;
                }

                //账户对应的应用未安装，则删除账户文件
                if(!PackageUtils.isPackageInstalled(UnionManager.getInstance().getContext(),
                        account.getPackageName())){
                    deleteAccountFile(account.getPackageName());
                }

                //检验该账户是否能使用
                if (TextUtils.isEmpty(account.getFlag())) {
                    continue;
                }

                boolean available = true;
                if(validAccounts.size() == 0){
                    validAccounts.add(account);
                    continue;
                }
                for (Iterator<LoginRecord> iterator = validAccounts.iterator(); iterator.hasNext() && dropDuplicates; ) {
                    LoginRecord login_account = iterator.next();

                    if (login_account == null || !TextUtils.equals(account.getPassId(),login_account.getPassId()))  {
                        continue;
                    }

                    if(account.getTime() > login_account.getTime()){
                        //Replace the old one with the new one
                        iterator.remove();
                        break;
                    }
                    available = false;
                }
                if(available) {
                    validAccounts.add(account);
                }
            }

            Collections.sort(validAccounts);
        }
        return validAccounts;
    }

    /**
     * Reads the cached account files under ".System" and returns the valid ones.
     * @return null if context is null.
     */
    public static List<LoginRecord> getAccounts(Context context, boolean dropDuplicates){

        List<LoginRecord> supportedAccounts = null;
        if(context != null) {
            clearUninstalledCaches(context);
            supportedAccounts = collectValidAccounts(context, loadCachedAccounts(context), dropDuplicates);
        }
        return supportedAccounts;
    }

    public static void clearUninstalledCaches(Context context){
        String value = PreferenceUtils.getStringSafe(context, "unionLoginConfig");
        List<PullItem> pullList = null;
        if(TextUtils.isEmpty(value)){
            pullList = defaultPackages;
        } else {
            ConfigResponse ret = ConfigResponse.parse(value);
            if(ret != null) {
                pullList = ret.getPullList();
            }
        }

        if(pullList != null) {
            for (PullItem item : pullList) {
                String packageName = item.getPackageName();
                if (! TextUtils.isEmpty(packageName)
                        && ! PackageUtils.isPackageInstalled(context, packageName)) {
                    deleteAccountFile(packageName);
                }
            }
        }
    }

    public static void saveLoginInfo(Context context, String phone, String passId, String cookie) {

        if(context == null || TextUtils.isEmpty(phone) || TextUtils.isEmpty(passId) || TextUtils.isEmpty(cookie)) {
            return;
        }

        if(!TextUtils.isEmpty(passId)){
            PreferenceUtils.putString(context, "usercenter_union_passid", passId);
        }
        if(!TextUtils.isEmpty(phone)){
            PreferenceUtils.putString(context, "usercenter_union_phone", phone);
        }
        if(!TextUtils.isEmpty(cookie)){
            PreferenceUtils.putString(context, "usercenter_union_cookie", cookie);
        }

        if(StorageUtils.isExternalStorageMounted()){
            String packageName = PackageUtils.getPackageName(context);
            if(TextUtils.isEmpty(packageName)) return;

            //processing data
            LoginRecord account = new LoginRecord();
            phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            account.setPhone(phone);                     //手机号需脱敏
            account.setPackageName(packageName);
            account.setFlag(LoginRecord.encrypt(phone));
            account.setTime(LoginRecord.parseTime(cookie));   //时间戳
            account.setMid(LoginConfig.projectId);
            account.setPassId(passId);
            account.setVersionCode(PackageUtils.getVersionCode(context));

            String content = AesCrypto.encrypt(LoginRecord.toJson(account));
            if (TextUtils.isEmpty(content)) {
                return;
            }

            //write information into file
            String fileName = null;
            try {
                fileName = hashFileName(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(fileName)) return;

            File folder = new File(Environment.getExternalStorageDirectory(), ".System");
            if(!folder.exists()){
                folder.mkdirs();
            }
            File file = new File(Environment.getExternalStorageDirectory(), ".System"+ File.separator +fileName);
            if(file.exists()){
                file.delete();
            }
            FileWriter fw = null;
            try{
                file.createNewFile();
                fw = new FileWriter(file);
                fw.write(content);
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if(fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //清除本应用的账户和账户文件
    public static boolean clearLoginInfo(Context context, String packageName){

        if(context == null || TextUtils.isEmpty(packageName)) return false;

        PreferenceUtils.remove(context, "usercenter_union_phone");
        PreferenceUtils.remove(context, "usercenter_union_passid");
        PreferenceUtils.remove(context, "usercenter_union_cookie");

        return deleteAccountFile(packageName);
    }

    public static boolean isAccountValid(Context context, String packageFrom, LoginRecord account){
        if(context == null || packageFrom == null || account == null) return false;
        String packageName = account.getPackageName();
        int versionCode = account.getVersionCode();


        if(TextUtils.isEmpty(packageName)) return false;

        String value = PreferenceUtils.getStringSafe(context, "unionLoginConfig");
        List<PullItem> pullList = null;
        if(! TextUtils.isEmpty(value)){
            ConfigResponse ret = ConfigResponse.parse(value);
            if(ret != null) {
                pullList = ret.getPullList();
            }
        } else {
            if(packageFrom.equals("com.ellania")){
                pullList = gameHostPackages;
            } else {
                pullList = defaultPackages;
            }
        }

        boolean found = false;

        if(pullList != null) {

            for (PullItem item : pullList) {
                if (TextUtils.equals(item.getPackageName(), packageName) && versionCode >= item.getLowestVersion()) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    public static boolean deleteAccountFile(String packageName){
        boolean deleted = false;

        if(!TextUtils.isEmpty(packageName) && StorageUtils.isExternalStorageMounted()) {

            String fileName = hashFileName(packageName);
            if(TextUtils.isEmpty(fileName)) return deleted;

            try {
                File file = new File(Environment.getExternalStorageDirectory(), ".System" + File.separator + fileName);
                if (file.exists()) {
                    deleted = file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deleted;
    }

    private static String hashFileName(String packageName){
        String fileName = null;

        if(TextUtils.isEmpty(packageName)){
            fileName = "";
        } else {
            try {
                fileName = CryptoUtils.sign(packageName);
            } catch (Exception e) {
            }
        }
        return fileName;
    }

    private static HashMap<String, String> getConfigMap(Context context) {

        HashMap<String, String> supportedPackages = new HashMap<>();
        if(context != null) {
            String value = PreferenceUtils.getStringSafe(context, "unionLoginConfig");
            List<PullItem> pullList = null;
            if(! TextUtils.isEmpty(value)){
                ConfigResponse ret = ConfigResponse.parse(value);
                if (ret != null) {
                    pullList = ret.getPullList();
                }
            } else {
                if(context.getPackageName().equals("com.ellania")){
                    pullList = gameHostPackages;
                } else {
                    pullList = defaultPackages;
                }
            }

            if (pullList != null && !pullList.isEmpty()) {
                for (PullItem item : pullList) {
                    supportedPackages.put(item.getPackageName(), item.getSign());
                }
            }
        }

        return supportedPackages;
    }

    private static List<LoginRecord> loadCachedAccounts(Context context){
        List<LoginRecord> validAccounts = new ArrayList<>();
        if(StorageUtils.isExternalStorageMounted()) {

            File folder = new File(Environment.getExternalStorageDirectory(), ".System");
            if(!folder.exists()){
                folder.mkdirs();
            }

            HashMap<String, String> supportedPackages = getConfigMap(context);

            if(supportedPackages != null) {
                FileReader fr = null;
                for(String packageName : supportedPackages.keySet()) {
                    try {
                        String fileName = hashFileName(packageName);

                        if(TextUtils.isEmpty(fileName)) continue;

                        File file = new File(Environment.getExternalStorageDirectory(), ".System" + File.separator + fileName);
                        if (file.exists()) {

                            fr = new FileReader(file);
                            BufferedReader br = new BufferedReader(fr);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            String account = AesCrypto.decrypt(sb.toString());
                            if (!TextUtils.isEmpty(account)) {
                                LoginRecord record = LoginRecord.fromJson(account);

                                //只保留应用已安装的账户
                                if(record != null && PackageUtils.isPackageInstalled(context, record.getPackageName())){
                                    validAccounts.add(record);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally{
                        if(fr != null){
                            try {
                                fr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }

        return validAccounts;
    }
}
