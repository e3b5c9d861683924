/*
 * Loads the device's contacts and call log into two in-memory lists on a background thread.
 * Callers can then look up and dial people by name using pinyin matching. The class also turns
 * telephony call-state changes into listener callbacks. The constructor registers the call-state
 * listener and starts the load at once, and progress is reported through contactInitStart and
 * contactInitDone. The load notices and the call-state callbacks are posted to mHandler, so the
 * listener gets them on the thread that built the object.
 */
package com.jieli.jl_phone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class JL_PhoneBase {
    private static final String TAG = JL_PhoneBase.class.getSimpleName();
    private JL_PhoneBaseListener mJLPhoneBaseListener;
    private Thread mInitThread;
    /**
     * Set before the loader thread starts, so that thread is started at most once; a Thread cannot
     * be started twice.
     */
    private boolean mIsInit;
    /**
     * Holds address-book entries with all their numbers, while mJLCallLogs holds one number per
     * distinct cached name from the call log.
     */
    private JL_Contacts mJLContacts;
    private JL_Contacts mJLCallLogs;
    private ContentResolver mContentResolver;
    private TelephonyManager telephonyManager;
    private JL_PhoneBase.CustomPhoneStateListener customPhoneStateListener;


    Context mContext;
    /**
     * Created with the constructing thread's Looper, so that thread must have one; every posted
     * callback runs there.
     */
    Handler mHandler;

    public interface JL_PhoneBaseListener {
        void contactInitStart();

        void contactInitDone();

        void callIncoming(String phoneNumber);//来电

        void hangup();//挂断

        void calling();//接通

    }


    /**
     * Throws rather than building an object without a content resolver or telephony service.
     */
    public JL_PhoneBase(Context context) throws Exception {
        mContext = context;

        mJLContacts = new JL_Contacts();
        mJLCallLogs = new JL_Contacts();

        mHandler = new Handler();
        mContentResolver = mContext.getContentResolver();
        if (mContentResolver == null) {
            throw new Exception("jieli phone module exception: failed to get content resolver");
        }


        //电话状态监听注册
        customPhoneStateListener = new CustomPhoneStateListener(context);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//获取系统服务
        if (telephonyManager == null) {
            throw new Exception("jieli phone module exception: no telephony service");
        }
        // Only call-state changes are requested, so onCallStateChanged is the listener's working
        // entry point.
        telephonyManager.listen(customPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        // Runs the whole load once: the start notice, the contacts, the call log, then the done
        // notice.
        mInitThread = new Thread() {
            @Override
            public void run() {
                super.run();

                contactInitStart();

                try {
                    makeMyContacts();
                } catch (SecurityException e) {
                    // no right to read contacts: the list stays empty, the call log still loads
                    e.printStackTrace();
                }
                makeMyCallLog();


                contactInitDone();
            }
        };


        mIsInit = false;
        // Loading begins as soon as the object is built.
        initContacts(); //初始化运行

    }


    /**
     * The first call starts the loader thread. Any later call only posts contactInitDone, even
     * while loading is still running, and never reloads the lists.
     */
    public synchronized void initContacts() {
        if (mIsInit) {
            contactInitDone();
            return;
        }
        mIsInit = true;

        mInitThread.start();
    }


    /**
     * Looks for a contact that holds a number exactly equal to phoneNumber, and otherwise returns
     * the number itself. Stored contact numbers have spaces, dashes and dots removed, but
     * phoneNumber is compared unchanged.
     */
    public String whoCallMe(String phoneNumber) {
        String who = mJLContacts.getName(phoneNumber);
        who = (who == null) ? phoneNumber : who;
        return who;
    }


    /**
     * When no name matches, the name itself is tried as a number. So "Tom" gives false, while
     * "12345" dials 12345.
     */
    public boolean callByName(String name) {

        String phoneNumber = getFirstNumberByName(name);

        return callByPhoneNumber(phoneNumber);
    }


    /**
     * Returns true only when the number passes the format check and the call activity was started.
     * phoneNumber must not be null.
     */
    public boolean callByPhoneNumber(String phoneNumber) {

        boolean bRet = false;
        //匹配数字或者加号开头的数字，其余非法
        phoneNumber =phoneNumber.replaceAll(" ", "");
        // matches needs the whole string to fit. "+86 138000" passes once the space is removed,
        // while "138-000" fails on the dash and the method returns false.
        Pattern pattern = Pattern.compile("\\+?[0-9]+");
        if (pattern.matcher(phoneNumber).matches()) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            // Needed to start an activity from a Context that need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
                bRet = true;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        return bRet;
    }


    /**
     * Searches the call log first, using only the exact-pinyin tiers, then the contacts, where the
     * fuzzy tiers also apply. The first hit's first number wins. Both lists add only entries that
     * have at least one number, so get(0) has a value. With no hit the name itself is returned.
     */
    public String getFirstNumberByName(String name) {
        List<JL_Contact> contactList =  mJLCallLogs.getContacts(name, true);
        if (contactList != null && !contactList.isEmpty()) {
            return contactList.get(0).getPhoneNumbers().get(0);
        } else {
            contactList =  mJLContacts.getContacts(name, false);
            if (contactList != null && !contactList.isEmpty()) {
                return contactList.get(0).getPhoneNumbers().get(0);
            } else {
                return name;
            }

        }
    }


    /**
     * Searches the address-book list with all four tiers of getContacts.
     */
    public List<JL_Contact> getContactsByName(String name) {

        return mJLContacts.getContacts(name, false);
    }


    /**
     * Searches the call-log list with the fuzzy tiers turned off.
     */
    public List<JL_Contact> getContactsInCallLogByName(String name) {

        return mJLCallLogs.getContacts(name, true);
    }




    /**
     * Builds one entry per cached name, in the order the call-log cursor returns rows. Numbers are
     * stored as given, without the separator removal done for contacts. A denied read is caught
     * and leaves the list as built so far.
     */
    private void makeMyCallLog() {

        try {
            Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Rows with no cached name are dropped.
                        String phoneName = cursor.getString(cursor.getColumnIndex("name"));
                        if (phoneName == null) {
                            continue;
                        }

                        String number = cursor.getString(cursor.getColumnIndex("number"));
                        // Rows without a number are skipped, and so is a name already added, so
                        // each name keeps the number from its first row.
                        if (number == null || mJLCallLogs.getPhoneNumber(phoneName) != null) {
                            continue;
                        }

                        List<String> phoneNumbers = new ArrayList<>();
                        phoneNumbers.add(number);
                        JL_Contact jlContact = new JL_Contact(phoneName, phoneNumbers);
                        mJLCallLogs.addContact(jlContact);
                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
        }catch(SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries every contact, then runs a second query per contact for its phone rows by
     * CONTACT_ID. Contacts with no phone row are not added. A SecurityException is not caught
     * here; the loader thread catches it.
     */
    private void makeMyContacts() {
        Cursor phoneCursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (phoneCursor != null) {
            if (phoneCursor.moveToFirst()) {
                do {
                    int idColumnIndex = phoneCursor.getColumnIndex(ContactsContract.Contacts._ID);
                    int nameColumnIndex = phoneCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String id = phoneCursor.getString(idColumnIndex);
                    String displayName = phoneCursor.getString(nameColumnIndex);

                    Cursor phoneNumCursor = mContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                    if (phoneNumCursor != null) {

                        if (phoneNumCursor.moveToFirst()) {
                            List<String> phoneNumberList = new ArrayList<>();
                            do {

                                int iPhoneNumberColumnIndex = phoneNumCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                int iPhoneNumberTypeColumnIndex = phoneNumCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

                                String phoneNumber = phoneNumCursor.getString(iPhoneNumberColumnIndex);
                                phoneNumCursor.getInt(iPhoneNumberTypeColumnIndex);

                                // Separators are removed, so "138-0013.8000" becomes
                                // "13800138000", a form that callByPhoneNumber accepts.
                                phoneNumber = phoneNumber.replaceAll(" ", "");
                                phoneNumber = phoneNumber.replaceAll("-", "");
                                phoneNumber = phoneNumber.replaceAll("\\.", "");

                                phoneNumberList.add(phoneNumber);

                            } while (phoneNumCursor.moveToNext());
                            phoneNumCursor.close();

                            JL_Contact jlContact = new JL_Contact(displayName, phoneNumberList);
                            mJLContacts.addContact(jlContact);

                        } else {
                            phoneNumCursor.close();
                        }

                    }
                } while (phoneCursor.moveToNext());
                phoneCursor.close();
            } else {
                phoneCursor.close();
            }
        }
    }

    void debug(String debugString) {

        if (mJLPhoneBaseListener != null) {
        }
    }

    /**
     * callIncoming, hangup and calling only pass the event on when a listener is set. Subclasses
     * override them to add their own steps and then call up to here.
     */
    void callIncoming(String phoneNumber) {
        if (mJLPhoneBaseListener != null) {
            mJLPhoneBaseListener.callIncoming(phoneNumber);
        }
    }

    void hangup() {
        if (mJLPhoneBaseListener != null) {
            mJLPhoneBaseListener.hangup();
        }
    }

    void calling() {
        if (mJLPhoneBaseListener != null) {
            mJLPhoneBaseListener.calling();
        }
    }

    /**
     * Called from the loader thread, so the notice is posted and the listener runs on mHandler's
     * thread. The listener field is read when the runnable runs, not when it is posted.
     */
    void contactInitStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mJLPhoneBaseListener != null) {
                    mJLPhoneBaseListener.contactInitStart();
                }
            }
        });
    }

    /**
     * Posted the same way as contactInitStart; initContacts also posts it on repeat calls.
     */
    void contactInitDone() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mJLPhoneBaseListener != null) {
                    mJLPhoneBaseListener.contactInitDone();
                }
            }
        });
    }


    public void setPhoneBaseListener(JL_PhoneBaseListener jl_phoneBaseListener) {
        mJLPhoneBaseListener = jl_phoneBaseListener;
    }

    /**
     * Returns a new list of contact names in load order, duplicates included, without call-log
     * entries. During loading it holds only what has been loaded so far.
     */
    public List<String> getAllName() {
        return mJLContacts.getAllNames();

    }


    /**
     * Exact-pinyin forms in the same order as getAllName; for "张三" the entry is "zhang san " with
     * a trailing space.
     */
    public List<String> getAllPinYinName() {
        return mJLContacts.getAllPinYinNames();

    }

    /**
     * Both pinyin forms are computed once at construction: mPinyinName is exact and mPinyinNameFuzzy
     * is fuzzy.
     */
    public class JL_Contact {
        private String mName;
        private String mPinyinName;
        private String mPinyinNameFuzzy;
        private List<String> mPhoneNumbers;


        JL_Contact(String name, List<String> numbers) {
            mName = name;
            // The list is kept as passed, not copied, so addPhoneNumber also changes the caller's
            // list.
            mPhoneNumbers = numbers;

            mPinyinName = getPinYin(name, true);
            mPinyinNameFuzzy = getPinYin(name, false);


        }

        public String getName() {
            return mName;
        }

        public List<String> getPhoneNumbers() {
            return mPhoneNumbers;
        }

        void addPhoneNumber(String number) {
            mPhoneNumbers.add(number);
        }

        String getPinYinName() {
            return mPinyinName;
        }

        String getPinYinNameFuzzy() {
            return mPinyinNameFuzzy;
        }

        /**
         * true selects the exact form and false the fuzzy form, matching the flag of getPinYin.
         */
        String getPinYinName(boolean bEquals) {
            return bEquals ? mPinyinName : mPinyinNameFuzzy;
        }
    }


    /**
     * A list in insertion order. Duplicate names are allowed. Searches may read it while the
     * loading thread still adds to it, so each reads a snapshot.
     */
    private class JL_Contacts {
        private List<JL_Contact> mContacts;

        JL_Contacts() {
            mContacts = new CopyOnWriteArrayList<>();
        }

        void addContact(JL_Contact contact) {
            mContacts.add(contact);
        }

        /**
         * Returns the numbers of the first contact whose name is exactly equal, case included, or
         * null when there is none.
         */
        List<String> getPhoneNumber(String name) {
            for (JL_Contact contact : mContacts) {
                if (contact.getName().equals(name)) {
                    return contact.getPhoneNumbers();
                }
            }

            return null;
        }

        /**
         * Scans every number of every contact in list order and returns the first owner's name, or
         * null when there is none.
         */
        String getName(String number) {
            for (JL_Contact contact : mContacts) {
                for (String n : contact.getPhoneNumbers()) {
                    if (n.equals(number)) {
                        return contact.getName();
                    }
                }
            }
            return null;
        }

        List<String> getAllNames() {
            List<String> names = new ArrayList<>();
            for (JL_Contact contact : mContacts) {
                names.add(contact.getName());
            }
            return names;
        }

        List<String> getAllPinYinNames() {
            List<String> names = new ArrayList<>();
            for (JL_Contact contact : mContacts) {
                names.add(contact.getPinYinName());
            }
            return names;
        }

        /**
         * Sorts hits into four tiers and returns them in this order: exact pinyin equal, exact
         * pinyin containing the query, fuzzy equal, fuzzy containing. Each contact lands in at
         * most one tier and keeps its list order within it. A true flag turns off the two fuzzy
         * tiers. A null or empty name gives pinyin "", which every contact contains, so all
         * contacts are returned.
         */
        public List<JL_Contact> getContacts(String name, boolean bIncludeCallLog) {
            List<JL_Contact> highResultList = new ArrayList<>();
            List<JL_Contact> highIncludeList = new ArrayList<>();

            List<JL_Contact> normalResultList = new ArrayList<>();
            List<JL_Contact> normalIncludeList = new ArrayList<>();

            String pinyinName = getPinYin(name, true);
            String pinyinNameFuzzy = getPinYin(name, false);

            for (JL_Contact contact : mContacts) {
                String contactPinyin = contact.getPinYinName(true);
                String contactPinyinFuzzy = contact.getPinYinName(false);

                // For the query "张三" ("zhang san "), "张三丰" ("zhang san feng ") falls in the second
                // tier. For the query "赞三" ("zan san "), "张三" reaches only the fuzzy-equal tier,
                // because both fuzzy forms are "zan san ".
                if (contactPinyin.equals(pinyinName)) {
                    highResultList.add(contact);
                } else if (contactPinyin.contains(pinyinName)) {
                    highIncludeList.add(contact);
                } else {
                    if (!bIncludeCallLog) {

                        if (contactPinyinFuzzy.equals(pinyinNameFuzzy)) {
                            normalResultList.add(contact);
                        } else if (contactPinyinFuzzy.contains(pinyinNameFuzzy)) {
                            normalIncludeList.add(contact);
                        }
                    }
                }

            }

            highResultList.addAll(highIncludeList);
            highResultList.addAll(normalResultList);
            highResultList.addAll(normalIncludeList);
            return highResultList;
        }


        private String getPhoneNumber(String jlName, boolean bIntegrated) {
            String result = null;
            String aproxName = null;
            String aproxNumber = null;

            int aproxCount = 0;

            for (JL_Contact contact : mContacts) {

                String name = contact.getName();
                String phoneNumber = contact.getPhoneNumbers().get(0);

                String jlPinyin = getPinYin(jlName, bIntegrated);
                String contactPinyin = contact.getPinYinName(bIntegrated);

                if (jlPinyin.equals(contactPinyin)) {
                    result = phoneNumber;
                    break;
                } else if (!bIntegrated && contactPinyin.contains(jlPinyin)) {
                    if (aproxName == null) {
                        aproxName = name;
                        aproxNumber = phoneNumber;
                        aproxCount++;
                    } else {
                        if (!aproxName.toLowerCase(Locale.CHINA).equals(jlName.toLowerCase(Locale.CHINA))) {
                            aproxCount++;
                        }
                    }
                }
            }

            // only a single fuzzy match counts as a result
            if (result == null) {
                if (1 == aproxCount) {
                    result = aproxNumber;
                }
            }

            return result;

        }

    }


    /**
     * Lower-cases the name, then emits one token per character, each followed by a space.
     * Characters above 128 become their first pinyin reading and all other characters stay as they
     * are, so "Li王" gives "l i wang ". Characters with no reading are logged and dropped, and a
     * null name gives an empty string.
     */
    String getPinYin(String name, boolean bEquals) {
        StringBuffer stringBuffer = new StringBuffer();

        try {
            char[] nameChar = name.toLowerCase(Locale.CHINA).toCharArray();
            HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
            hanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            hanyuPinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            hanyuPinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

            for (int i = 0; i < nameChar.length; i++) {
                if (nameChar[i] > 128) {
                    try {
                        String pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], hanyuPinyinOutputFormat)[0];
                        // The folds run in order and each one replaces every occurrence. "zheng"
                        // becomes "zhen" and then "zen", and "shang" becomes "san". Because "hu"
                        // is folded after "zh", "zhu" ends as "zu" while "hua" becomes "wua".
                        if (!bEquals) {
                            // fuzzy pinyin: merge similar-sounding syllables
                            pinyin = pinyin
                                    .replace("ang", "an")
                                    .replace("eng", "en")
                                    .replace("ing", "in")
                                    .replace("ch", "c")
                                    .replace("sh", "s")
                                    .replace("zh", "z")
                                    .replace("hu", "wu")
                                    .replace("long", "rong")
                                    .replace("yun", "yue")
                            ;



                        }
                        stringBuffer.append(pinyin);
                        stringBuffer.append(" ");
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                } else {
                    stringBuffer.append(nameChar[i]);
                    stringBuffer.append(" ");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }

    void sleep(int t) {
        try {
            Thread.sleep(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns telephony call states into the class's callbacks, each posted to mHandler.
     */
    public class CustomPhoneStateListener extends PhoneStateListener {

        /**
         * Shadows the outer mContext; both hold the Context given to the constructor.
         */
        private Context mContext;

        CustomPhoneStateListener(Context context) {
            mContext = context;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING://电话等待接听
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The caller's number is resolved to a contact name before
                            // callIncoming runs, falling back to the raw number.
                            callIncoming(whoCallMe(incomingNumber));
                        }
                    });

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://电话接听

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            calling();
                        }
                    });
                    break;
                case TelephonyManager.CALL_STATE_IDLE://电话挂断

                    // Resets the audio mode at once, on the listener's thread, before the hangup
                    // callback is posted.
                    AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    am.setMode(AudioManager.MODE_NORMAL);


                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hangup();
                        }
                    });



                    break;
            }


        }


    }
}
