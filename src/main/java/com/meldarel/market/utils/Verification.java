/*
 * Input checks for form fields, where each check shows at most one short toast and returns false,
 * or returns true silently. Regex rules are compiled once into static Patterns, and each call
 * creates its own Matcher. Every method calls length() directly on its string argument, so callers
 * must pass non-null text. An empty string always gets its own "missing" message before any format
 * rule is tried.
 */
package com.meldarel.market.utils;

import android.content.Context;

import com.meldarel.market.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Verification {
    /**
     * Two to five characters, each in the CJK ideograph range U+4E00 to U+9FA5: three ideographs
     * match, but one or six do not, and neither does any Latin letter. v_UserName and v_Receiver
     * both use this rule.
     */
    static String username = "^[\u4E00-\u9FA5]{2,5}$";
    static Pattern usernamePattern = Pattern.compile(username);

    /**
     * One or more letters, digits, underscores or CJK ideographs, with no length limit.
     * CASE_INSENSITIVE lets upper-case A to Z pass the a-z class, while a space or hyphen fails.
     */
    static String nickname  = "^[a-z0-9_\u4e00-\u9fa5]+$";
    static Pattern nicknamePattern = Pattern.compile(nickname, Pattern.CASE_INSENSITIVE);

    /**
     * "Anna Lee" matches, but "A Lee" fails because the first word needs at least two letters. A
     * double space between words also fails, since each separator is exactly one whitespace
     * character.
     */
    static String englishname  = "^[a-z]{2,20}(\\s[a-z]{1,20})*$";
    static Pattern englishnamePattern = Pattern.compile(englishname, Pattern.CASE_INSENSITIVE);

    //010-87654321    0315-87654321
    static String szPhonePattern = "((^(13|15|18|17)[0-9]{9}$)|(^0[12]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[12]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";//电话号码正则表达式
    /**
     * Mobile numbers are 11 digits beginning 13, 15, 17 or 18, so 13812345678 is "13" plus nine
     * digits. Landlines are 0[12]x with 8 digits, or 0[3-9]xx with 7 or 8 digits, and the hyphen
     * is optional. A second hyphen may add a 1 to 4 digit extension, as in 0315-87654321-12. A
     * mobile number with hyphens or a +86 prefix is rejected.
     */
    static Pattern phonePattern =Pattern.compile(szPhonePattern);

    //xxx@qq.com
    static String szEmailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\." +
            ")|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";//邮箱正则表达式
    static Pattern emailPattern = Pattern.compile(szEmailPattern);

    static String idCard="^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";//身份证正则
    /**
     * Accepts 15 digits, 18 digits, or 17 digits followed by X or x. Only length and character
     * class are checked here, with no checksum or date check.
     */
    static Pattern idCardPattern = Pattern.compile(idCard);

    static String  password="^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,}$";
    static Pattern passwordPattern = Pattern.compile(password);

    //身份证号码正则判断
    public static boolean v_IdCard(Context context, String nam) {
        boolean myret = false;
        String szIdCard = nam;
        // An empty string shows credtype_hint0, and a non-empty string that fails the pattern
        // shows credtype_hint1.
        if (szIdCard.length() < 1)
            ToastUtils.showShort(context, R.string.credtype_hint0);
        else {
            Matcher idCardMatcher = idCardPattern.matcher(szIdCard);
            if (!idCardMatcher.matches()) {
                ToastUtils.showShort(context, R.string.credtype_hint1);
            } else {
                myret = true;
            }
        }
        return myret;
    }

    //用户姓名校验判断
    public static boolean v_UserName(Context context, String nam) {
        boolean myret = false;
        String szName = nam;
        if (szName.length() < 1)
            ToastUtils.showShort(context, R.string.username_notnull);
        else {
            // matches() needs the whole string to fit, so two ideographs with a space between them
            // fail.
            Matcher nameMatcher = usernamePattern.matcher(szName);
            if (!nameMatcher.matches()) {
                ToastUtils.showShort(context, R.string.username_error);
            } else {
                myret = true;
            }
        }
        return myret;
    }

    public static boolean v_Receiver(Context context, String nam) {
        boolean myret = false;
        String szName = nam;
        if (szName.length() < 1)
            ToastUtils.showShort(context, "请输入收件人姓名！");
        else {
            // Uses the same 2 to 5 ideograph rule as v_UserName, but its messages are literal
            // strings rather than resources.
            Matcher nameMatcher = usernamePattern.matcher(szName);
            if (!nameMatcher.matches()) {
                ToastUtils.showShort(context, "姓名不符合规范!");
            } else {
                myret = true;
            }
        }
        return myret;
    }

    //昵称校验判断
    public static boolean v_NickName(Context context, String nam) {
        boolean myret = false;
        String szName = nam;
        if (szName.length() < 1)
            ToastUtils.showShort(context, R.string.login_nickname_hint);
        else {
            // For example "Tom_01" passes, and "Tom 01" fails on its space.
            Matcher nameMatcher = nicknamePattern.matcher(szName);
            if (!nameMatcher.matches()) {
                ToastUtils.showShort(context, R.string.login_nickname_hint0);
            } else {
                myret = true;
            }
        }
        return myret;
    }

    //邀请码是否为8位
    public static boolean v_invitedcode(Context context,String nam){
        boolean ret=false;
        String szCode = nam;
        if (szCode.length() < 1)
            ToastUtils.showShort(context, R.string.invitedcode0);
        else {
            // Only the character count is checked, so "ABC-1234" passes while 7 or 9 characters
            // fail.
            if(nam.length()==8)
                ret=true;
            else {
                ToastUtils.showShort(context, R.string.invitedcode1);

            }

        }
        return ret;
    }
    //手机号验证码判断
    public static boolean v_code(Context context,String nam) {
        boolean ret = true;
        // This check only requires non-empty input, which is why the result starts true and is
        // cleared on failure.
        if (nam.length() < 1) {
            ToastUtils.showShort(context, R.string.login_code_error0);
            ret=false;
        }
        return ret;
    }
    //4-15位
    public static boolean v_password(Context context, String nam) {
        boolean myret = false;
        String szPassword = nam;
        if (szPassword.length() < 1)
            ToastUtils.showShort(context, R.string.password_verification0);
        else {
            // Only length is checked here, not letters or digits: "abc" (3) and a 16-character
            // string both show password_verification1, while "abcd" passes.
            if (szPassword.length() < 4 || szPassword.length() > 15) {
                ToastUtils.showShort(context, R.string.password_verification1);
            } else {
                myret = true;
            }
        }
        return myret;
    }

    public static boolean v_address(Context context, String nam) {
        boolean myret = false;
        String szAddress = nam;
        if (szAddress.length() < 1)
            ToastUtils.showShort(context, "请填写家仓地址！");
        else {
            // "ABC" (3 characters) gets the second message, and "ABCD" passes.
            if (szAddress.length() <= 3) {
                ToastUtils.showShort(context, "请填写真实的家仓地址！");
            } else {
                myret = true;
            }
        }
        return myret;
    }
    //快递单号判断
    public static boolean v_repress(Context context, String nam) {
        boolean myret = false;
        String szExpressNo = nam;
        if (szExpressNo.length() < 1)
            ToastUtils.showShort(context, "请录入快递单号！");
        else {
            // Length alone decides: 7 characters are rejected and 8 are accepted.
            if (szExpressNo.length() < 8) {
                ToastUtils.showShort(context, "请录入正确的快递单号！");
            } else {
                myret = true;
            }
        }
        return myret;
    }
    //确定密码是否一致
    public static boolean v_surepassword(Context context, String password, String repassword) {
        boolean myret = false;
        // The comparison is case-sensitive, and password must be non-null. A null repassword
        // counts as a mismatch.
        if (password.equals(repassword))
            myret = true;
        else ToastUtils.showShort(context,"两次密码不一致！");
        return myret;
    }
    //手机号判断
    public static boolean v_PhoneNum(Context context, String nam) {
        boolean my_ret = false;
        String szPhone = nam;
        if (szPhone.length() < 1)
            ToastUtils.showShort(context, R.string.login_phonenum_error0);
        else {
            Matcher phoneMatcher = phonePattern.matcher(szPhone);
            if (!phoneMatcher.matches()) {
                ToastUtils.showShort(context, R.string.login_phonenum_error);
            } else {
                my_ret = true;
            }
        }
        return my_ret;
    }

    //邮箱判断
    public static boolean v_Email(Context context, String nam) {
        boolean my_ret = false;
        String szEmail = nam;
        if (szEmail.length() < 1)
            ToastUtils.showShort(context, R.string.email_notnull);
        else {
            Matcher emailMatcher = emailPattern.matcher(szEmail);
            if (!emailMatcher.matches()) {
                ToastUtils.showShort(context, R.string.email_hint);
            } else {
                my_ret = true;
            }
        }
        return my_ret;
    }

    //英文名判断
    public static boolean v_EnglishName(Context context, String nam) {
        boolean myret = false;
        String szName = nam;
        // Empty and mismatched input both show the same en_name_hint message.
        if (szName.length() < 1)
            ToastUtils.showShort(context, R.string.en_name_hint);
        else {
            Matcher nameMatcher = englishnamePattern.matcher(szName);
            if (!nameMatcher.matches()) {
                ToastUtils.showShort(context, R.string.en_name_hint);
            } else {
                myret = true;
            }
        }
        return myret;

    }


    public static boolean v_NotNullName(Context context, String str, String hint) {
        boolean my_ret = true;
        // Only emptiness is tested, so a single space passes. The message shown is the caller's
        // hint text.
        if (str.length() < 1) {
            ToastUtils.showShort(context, hint);
            my_ret = false;
        }
        return my_ret;
    }

    public static boolean v_length(Context context, String str, String hint) {
        boolean my_ret = true;
        // Requires at least 15 characters with no upper bound: 14 characters show the hint, and 15
        // pass.
        if (str.length() < 15) {
            ToastUtils.showShort(context, hint);
            my_ret = false;
        }
        return my_ret;
    }

}
