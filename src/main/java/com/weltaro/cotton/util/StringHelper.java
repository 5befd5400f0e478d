/*
 * Static text, encoding, date and array helpers with no shared state, so each method can be called
 * on its own. Several build on each other: getRandomNumString pads with rightFillChar,
 * Date2Chinese feeds Num2Chinese, sortArr repeatedly asks sorArrMaxID for the next row, and the
 * String and Date getDays overloads go through parseDate or DateToCal into the GregorianCalendar
 * version. The config readers both load the "config" resource bundle. Many methods catch every
 * exception and return null, an empty string or the literal text "null" instead of throwing, so
 * callers must test for those values.
 */
package com.weltaro.cotton.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;

/**
 * <p>
 * 字符串操作类
 * </p>
 * 
 */
public class StringHelper {
    
    /**
     * 随机生成 bit 位数字符串
     * 
     * @param bit
     * @return
     */
    public static String getRandomNumString(int bit) {
        // Math.random() scaled by 10^bit gives a number below 10^bit, and a shorter result is
        // padded on the right with '0': for bit 4, a draw of 0.0371 gives 371 and then "3710".
        return rightFillChar("" + (int) (Math.random() * Math.pow(10, bit)),
                bit, '0');
    }

    /**
     * 随机生成指定长度的随机字符串
     * 
     * @param length
     * @return
     */
    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sf = new StringBuffer();

        for (int i = 0; i < length; i++) {
            // nextInt(62) spans exactly the 62 characters of chars, and a length of zero or less
            // yields "".
            int number = random.nextInt(62);
            sf.append(chars.charAt(number));
        }

        return sf.toString();
    }

    /**
     * 左填充字符
     * 
     * @param str
     * @param digit
     * @param chr
     * @return
     */
    public static String leftFillChar(String str, int digit, char chr) {
        // A null str is treated as empty, so the result is digit copies of chr; input that is
        // already digit chars long or longer comes back unchanged and is never cut. Example: ("7",
        // 3, '0') gives "007".
        if (str == null)
            str = "";
        for (int i = 0, len = (digit - str.length()); i < len; i++)
            str = chr + str;
        return str;
    }

    /**
     * 右填充字符
     * 
     * @param str
     * @param digit
     * @param chr
     * @return
     */
    public static String rightFillChar(String str, int digit, char chr) {
        if (str == null)
            str = "";
        // Same rule as leftFillChar but appending: ("7", 3, '0') gives "700".
        for (int i = 0, len = (digit - str.length()); i < len; i++)
            str += chr;
        return str;
    }

    /**
     * 读取语言配置文件
     * 
     * @param language 语言标识:CN
     * @param country 模式标注:sc
     * @param configpath 配置文件物理地址
     * @param keystr 关键字
     * @return
     */
    private static String language_read(String language, String country,
            String configpath, String keystr) {
        // The literal text "null", not a null reference, is returned when the bundle or key is
        // missing or anything else fails, since the catch below drops every exception.
        String s = "null";
        try {
            // 初始化语言对像
            Locale currentLocale = new Locale(language, country);
            // 读取语言配置文件
            ResourceBundle laguage_config = ResourceBundle.getBundle(configpath,
                    currentLocale);
            // 获取指定字符
            s = laguage_config.getString(keystr);
        } catch (Exception e) {
        }
        // 返回结果集字符串
        return s;
    }

    /**
     * 读取配置文件
     * 
     * @param keywords
     * @return
     */
    public static String getConfig(String keywords) {
        String s = "null";
        try {
            // The "config" bundle is looked up on each call; a missing bundle or key leaves the
            // "null" text.
            ResourceBundle db = ResourceBundle.getBundle("config");
            s = db.getString(keywords);
        } catch (Exception e) {
        }
        return s;

    }

    /**
     * 读取语言配置文件
     * 
     * @param keywords 关键字
     * @return 语言转换后的字符串结果
     */
    public static String getLanguageConfig(String keywords) {
        String s = "null";
        try {
            String language_config = ResourceBundle.getBundle("config")
                    .getString("language_config");
            // The language_config entry must hold three comma-separated parts: language, country
            // and the bundle base name read by language_read. Fewer parts throw an index exception
            // that is caught, giving "null".
            String[] language_configArr = language_config.split(",");
            s = language_read(language_configArr[0], language_configArr[1],
                    language_configArr[2], keywords);

        } catch (Exception e) {
        }
        return s;

    }

    /**
     * URL链接编码处理
     * 
     * @param text
     * @return
     */
    public static String encodeURL(String text) {
        // Example: "a?b=1&c=2" becomes "a_qu_b_eq_1_and_c_2"; line breaks are dropped and are not
        // restored by decodeURL.
        return text.replaceAll("\\?", "_qu_").replaceAll("\\=", "_eq_")
                .replaceAll("\\&", "_and_").replaceAll("\\r|\\n", "");
    }

    /**
     * URL链接解码处理
     * 
     * @param text
     * @return
     */
    public static String decodeURL(String text) {
        // Reverses encodeURL, but any "_qu_", "_eq_" or "_and_" already present in the original
        // text is also turned into a symbol, so the round trip only holds for text without those
        // markers.
        return text.replaceAll("_qu_", "\\?").replaceAll("_eq_", "\\=")
                .replaceAll("_and_", "\\&").replaceAll("\\r|\\n", "");
    }

    /**
     * HTML特殊字符编码处理
     * 
     * @param text
     * @return
     */
    public static String HtmlEncode(String text) {
        // Each pattern matches a literal backslash followed by x and two hex digits, so the text
        // \x3c becomes <; \x20 becomes the &nbsp; entity rather than a space.
        return text.replaceAll("\\\\x26", "&").replaceAll("\\\\x3c", "<")
                .replaceAll("\\\\x3e", ">").replaceAll("\\\\x22", "\"")
                .replaceAll("\\\\x27", "'").replaceAll("\\\\x20", "&nbsp;")
                .replaceAll("\\r|\\n", "");
    }

    /**
     * 过滤某些字符利于数据库操作
     * 
     * @param text
     * @return
     */
    public static String sqlStrchop(String text) {
        String reStr = "";
        // Null or empty input yields "". Straight double and single quotes become full-width curly
        // forms, so the result holds no ASCII quote.
        if (text != null && !text.equals("")) {
            reStr = text.replaceAll("\"", "“").replaceAll("'", "’");
        }
        return reStr;
    }

    /**
     * 处理一些JS语句块字符解码处理
     * 
     * @param text
     * @return
     */
    public static String Str2Js(String text) {
        String reStr = "";
        if (text != null && !text.equals("")) {
            // Line breaks are removed first so the result fits on one script line. Then each quote
            // gains a backslash, so It's "x" becomes It\'s \"x\".
            String str1 = text.replaceAll("\n|\r", "");
            str1 = str1.replaceAll("\"", "\\\\\"");
            reStr = str1.replaceAll("'", "\\\\'");
        }
        return reStr;
    }

    /**
     * 删除HTML编码字符
     * 
     * @param text
     * @return
     */
    public static String delHtmlCode(String text) {
        String reStr = "";
        if (text != null && !text.equals("")) {
            // Only quotes and angle brackets change; an ampersand is left as it is.
            reStr = text.replaceAll("\"", "“").replaceAll("'", "’")
                    .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
        return reStr;
    }

    /**
     * 获取char字源 ，判断字源是否为正确的字串源
     * 
     * @param text 原始字串
     * @return 返回结果
     */
    public static String getStr(String text) {
        String temp_p = text;
        String s = null;
        try {
            // The text is re-read as raw bytes: each char below 256 becomes one ISO-8859-1 byte,
            // and the bytes are then decoded as GBK. This recovers Chinese text that was decoded
            // as ISO-8859-1. A null text throws inside the try, and null is returned.
            byte[] temp_t = temp_p.getBytes("ISO8859_1");
            String temp = new String(temp_t, "GBK");
            // 替换某一些字符防止非法提交
            s = sqlStrchop(temp);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取CHAR字符
     * 
     * @param text 原始字串
     * @return 返回结果
     */
    public static String getCharStr(String text) {
        String temp_p = text;
        String s = null;
        try {
            byte[] temp_t = temp_p.getBytes("ISO8859_1");
            String temp = new String(temp_t, "GBK");
            // 替换某一些字符防止非法提交
            temp = sqlStrchop(temp);
            // The cleaned text is wrapped in single quotes; sqlStrchop has already replaced any
            // straight single quote inside it.
            s = "'" + temp + "'";
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取GB2312字符 ，判断字源是否为正确的中文字串源
     * 
     * @param text 原始字串
     * @return 返回结果
     */
    public static String getGBStr(String text) {
        String temp_p = text;
        String s = null;
        try {
            byte[] temp_t = temp_p.getBytes("ISO8859_1");
            // Same reinterpretation as getStr, but without replacing quotes.
            s = new String(temp_t, "GBK");
        } catch (Exception e) {
        }
        return s;
    }
    

    /**
     * 转换GB2312字串 -- 英文字串
     * 
     * @param text 原始字串
     * @return 返回结果
     */
    public static String getAscStr(String text) {
        String temp_p = text;
        String s = null;
        try {
            // The reverse of getGBStr: each GBK byte becomes one ISO-8859-1 char, so each Chinese
            // char turns into two chars below 256.
            byte[] temp_t = temp_p.getBytes("GBK");
            s = new String(temp_t, "ISO8859_1");
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 转换GB2312字串 -- UTF8编码
     * 
     * @param s 原始字串
     * @return 返回结果
     */
    public static String getUtf8Str(String s) {
        String ret = null;
        try {
            // Percent-encodes the text as UTF-8 form data, so a space becomes "+".
            ret = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    /**
     * UTF8编码转换GB2312字串
     * 
     * @param s 原始字串
     * @return 返回结果
     */
    public static String getStrUtf8(String s) {
        String ret = null;
        try {
            // Decodes percent escapes as UTF-8 and turns "+" into a space.
            ret = URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    /**
     * 获取当前日期 -- 用参数来控制输出日期格式
     * 
     * @param date 时间对象参数
     * @return 输出日期字符串 -- yyyy-MM-dd 格式
     */
    public static String getDate(Date date) {
        // A fresh SimpleDateFormat is created per call, so no instance is shared between threads.
        // The result uses the default time zone.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        String s = simpledateformat.format(date);
        return s;
    }

    /**
     * 获取当前时间 -- 用参数来控制输出日期格式
     * 
     * @param date 时间对象参数
     * @param dateformat 时间格式:"yyyy-MM-dd HH:mm:ss"
     * @return 输出日期字符串
     */

    public static String getDate(Date date, String dateformat) {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat simpledateformat = new SimpleDateFormat(dateformat);
        String s = simpledateformat.format(date);
        return s;
    }

    /**
     * 获取当前时间 -- 用参数来控制输出日期格式
     * 
     * @param dateformat 时间格式:"yyyy-MM-dd HH:mm:ss"
     * @return 输出时间字符串
     */

    public static String getDate(String dateformat) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat(dateformat);
        String s = simpledateformat.format(new Date());
        return s;
    }

    /**
     * 获取当前时间 -- 输出:yyyyMMddHHmmss格式
     * 
     * @return 输出时间字符串
     */
    public static String getDateTimefile() {
        // Fourteen digits with no separators; the string order of these values matches their time
        // order.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");
        String s = simpledateformat.format(new Date());
        return s;
    }

    /**
     * 将数字转换成中文字符串
     * 
     * @param inputStr 数字字符串
     * @return 返回结果
     */
    public static String Num2Chinese(String inputStr) {
        String retStr = "";
        // Each digit is a regex with no special meaning, so replaceAll swaps every occurrence.
        // Zero becomes the Latin capital letter O, not 零. Example: "2011" becomes "二O一一".
        String dataTmpArr[][] = { { "0", "O" }, { "1", "一" }, { "2", "二" },
                { "3", "三" }, { "4", "四" }, { "5", "五" }, { "6", "六" },
                { "7", "七" }, { "8", "八" }, { "9", "九" } };
        if (inputStr != null && !inputStr.equals("")) {
            for (int i = 0; i < dataTmpArr.length; i++) {
                inputStr = inputStr.replaceAll(dataTmpArr[i][0],
                        dataTmpArr[i][1]);
            }
            retStr = inputStr;
        }

        return retStr;
    }

    /**
     * 将中文字符转换成数字字符串
     * 
     * @param inputStr 中文字符串
     * @return 返回结果
     */
    public static String Chinese2Num(String inputStr) {
        String retStr = "";
        // The table is read in reverse, so every capital Latin O in the input becomes 0, not only
        // one made by Num2Chinese.
        String dataTmpArr[][] = { { "0", "O" }, { "1", "一" }, { "2", "二" },
                { "3", "三" }, { "4", "四" }, { "5", "五" }, { "6", "六" },
                { "7", "七" }, { "8", "八" }, { "9", "九" } };
        if (inputStr != null && !inputStr.equals("")) {
            for (int i = 0; i < dataTmpArr.length; i++) {
                inputStr = inputStr.replaceAll(dataTmpArr[i][1],
                        dataTmpArr[i][0]);
            }
            retStr = inputStr;
        }

        return retStr;
    }

    private static String Int2CN(int num) {
        String NumGBArr[] = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
        // num must be 0 to 9. Unlike in Num2Chinese, zero maps to 零.
        return NumGBArr[num];
    }

    /**
     * 将数字转换成中文字符串
     * 
     * @param numStr 数字类型字符串-- 1234567890 --> 一二三四五六七八九零
     * @return 返回结果
     */
    public static String Num2CN(String numStr) {

        String retStr = "";
        int Numlen = numStr.length();
        for (int i = 0; i < Numlen; i++) {
            // Every char must be a digit: a sign, space or letter makes parseInt throw
            // NumberFormatException. Example: "105" gives "一零五".
            retStr += Int2CN(Integer.parseInt("" + numStr.charAt(i)));
        }
        return retStr;
    }

    /**
     * 将日期转换成汉字输出 -- 2011-11-11 --> 二O一一年一一月一一日
     * 
     * @param inputStr 数字日期字符串
     * @return 返回结果
     */
    public static String Date2Chinese(String inputStr) {
        String retStr = "";
        String[] inputStrArr;
        if (inputStr != null) {
            // Parts are labelled by position: the first gets 年, the second 月 and the third 日, and
            // any later parts are dropped. Example: "12-3-4" becomes "12年3月4日" and then "一二年三月四日".
            // Null input gives "".
            inputStrArr = inputStr.split("-");
            for (int i = 0; i < inputStrArr.length; i++) {
                if (i == 0) {
                    retStr += inputStrArr[i] + "年";
                } else if (i == 1) {
                    retStr += inputStrArr[i] + "月";
                } else if (i == 2) {
                    retStr += inputStrArr[i] + "日";
                }
            }

            retStr = Num2Chinese(retStr);

        }

        return retStr;
    }

    /**
     * 去掉左右两边的指定字符，长度为1时返回null .
     * 
     * @param strVal String
     * @param ch char
     * @return String 去掉左右两边指定字符后的字符串
     */
    public static String trimChar(String strVal, char ch) {

        // A one-char string gives null even when that char is not ch, and an empty string makes
        // charAt throw. At most one ch is removed from each end: "-ab-" gives "ab", and "--" gives
        // "" because the first cut leaves "-", which the second cut also removes.
        if (strVal.length() == 1) {
            strVal = null;
        } else {
            if (strVal.charAt(0) == ch) {
                strVal = strVal.substring(1);
            }
            if (strVal.charAt(strVal.length() - 1) == ch) {
                strVal = strVal.substring(0, strVal.length() - 1);
            }
        }
        return strVal;
    }

    /**
     * 删除右边连续的指定字符 .
     * 
     * @param strNum String
     * @param c char
     * @return String
     */
    public static String delRightChar(String strNum, char c) {
        if (strNum.length() > 1) {
            // Scans from the right for the last char that is not c and cuts just after it:
            // ("12300", '0') gives "123". If every char is c, no cut happens and the whole text is
            // returned; strings of length 0 or 1 are never changed.
            for (int i = strNum.length() - 1; i >= 0; i--) {
                if (strNum.charAt(i) != c) {
                    strNum = strNum.substring(0, i + 1);
                    break;
                }

            }
            return strNum;
        } else {
            return strNum;
        }
    }

    /**
     * 左边字串长度限制
     * 
     * @param inputstr 输入的字符串
     * @param strLen 输入的字符长度
     * @return 处理后的字符串
     */
    public static String leftAlertStr(String inputstr, int strLen) {
        String retStr;
        int inputstrLen = inputstr.length();

        // Strings that fit in strLen chars are kept; only longer ones go through the width-based
        // cut of leftGBStr.
        if (inputstrLen <= strLen) {
            retStr = inputstr;
        } else {
            retStr = leftGBStr(inputstr, strLen);
        }
        return retStr;
    }

    /**
     * 限制中英字符串 DB 长度
     * 
     * @param inputstr 输入的字符串
     * @param strLen 输入的字符长度
     * @return 处理后的字符串
     */
    public static String leftGBStr(String inputstr, int strLen) {
        int tmp = 0, reallen = 0, i, encharNum = 0, inputstrLen = inputstr.length();
        String retStr;
        if (inputstrLen < strLen) {
            retStr = inputstr;
        } else {
            try {
                // strLen counts width units, where a char of 255 or more takes two and a char
                // below 255 takes one. Each pair of narrow chars scanned extends the window by one
                // char, and the loop bound reads the grown strLen.
                for (i = 0; i < strLen && i < inputstrLen; i++) {
                    if (inputstr.charAt(i) < 255) {
                        tmp++;
                        encharNum++;
                    }
                    if (tmp % 2 == 0 && tmp != 0) {
                        strLen++;
                        tmp = 0;
                    }
                    reallen = strLen;
                }
                // 奇数个英文字符时多取一位
                if (encharNum % 2 != 0) {
                    reallen++;
                }

                retStr = inputstr.substring(0, reallen);
            } catch (Exception e) {
                // When the computed length runs past the end of the input, substring throws and
                // the whole input is returned uncut.
                retStr = inputstr;

            }
        }
        return retStr;
    }

    /**
     * 计算中英文混合字符串长度 DB
     * 
     * @param inputstr 输入的字符串
     * @return 返回长度
     */
    public static int strGBlen(String inputstr) {
        int strGBlen = 0;
        if (inputstr == null || inputstr.equals("")) {
            return 0;
        }
        int strlen = inputstr.length();
        for (int i = 0; i < strlen; i++) {
            // Chars above 255 weigh two and the rest weigh one, and the total is halved with
            // integer division: "中a" weighs 3 and returns 1, so the result counts in units of two
            // narrow chars.
            if (inputstr.charAt(i) > 255) {
                strGBlen += 2;
            } else {
                strGBlen++;
            }
        }
        return strGBlen / 2;
    }

    /**
     * 设置浮点有效位数
     * 
     * @param pDouble 需要处理的浮点类型数据
     * @param bitnum 需要设置的有效位数
     * @return 返回处理后的浮点类型数据
     * 
     */
    public static double formatNumber(double pDouble, int bitnum) {
        // new BigDecimal(double) keeps the exact binary value, and HALF_UP then rounds it to
        // bitnum decimal places: (1.23456, 3) gives 1.235. A negative bitnum rounds to tens,
        // hundreds and so on.
        BigDecimal bd1 = new BigDecimal(pDouble);
        bd1 = bd1.setScale(bitnum, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }

    /**
     * 设置浮点有效位数
     * 
     * @param pDouble 需要处理的浮点类型数据
     * @param bitnum 需要设置的有效位数
     * @return 返回处理后的浮点类型数据
     * 
     */
    public static double formatNumber(Double pDouble, int bitnum) {
        // The value goes through its string form, so a null pDouble becomes "null" and parseDouble
        // throws NumberFormatException.
        double Ret = Double.parseDouble("" + pDouble);
        return formatNumber(Ret, bitnum);
    }

    /**
     * 反转字符串
     * 
     * @param text 输入的字符串
     * @return 输出反响字符串
     */
    public static String ReverseStr(String text) {
        String retStr = "";
        char[] tmpArr = text.toCharArray();
        for (int i = 0; i < tmpArr.length; i++) {
            // Each char is put in front of the result so far, so "abc" gives "cba"; every step
            // builds a new string.
            retStr = tmpArr[i] + retStr;
        }
        return retStr;

    }

    /**
     * 判断是否是浮点型
     * 
     * @param inStr String格式的输入字符串
     * @return 输出是否是浮点型
     */
    public static boolean isDoubleFormat(String inStr) {
        boolean ret = false;
        try {
            // Anything Double.parseDouble accepts counts, including "1e3", "NaN" and text with
            // surrounding whitespace. Null makes parseDouble throw; the exception is caught and
            // false is returned.
            Double.parseDouble(inStr);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 判断是否是整型
     * 
     * @param inStr String格式的输入字符串
     * @return 输出是否是整型
     */
    public static boolean isInt(String inStr) {
        boolean ret = false;
        try {
            // Values outside the int range, such as "2147483648", give false, as do decimals; a
            // leading + or - is accepted.
            Integer.parseInt(inStr);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 二维数组排序(选择排序法)
     * 
     * @param inputArr 原始排序数组
     * @param keyNum 排序所用的关键字号 -- 从0开始
     * @param sortType "desc"--降序 其他为升序
     * @return 排序后的二维数组
     */
    public static String[][] sortArr(String[][] inputArr, int keyNum,
            String sortType) {
        int k;
        String[][] outputArr = null;
        if (inputArr != null) {
            int inputArr_lineLen = inputArr.length;
            // The column count comes from the first row, so an empty array throws here, and every
            // row must be at least that wide.
            int inputArr_ColLen = inputArr[0].length;
            outputArr = new String[inputArr_lineLen][inputArr_ColLen];
            // 过滤已经排好序的记录号
            String filteridStr = ",";
            for (int i = 0; i < inputArr_lineLen; i++) {
                // 获取最大(小)值的ID号
                k = sorArrMaxID(inputArr, keyNum, sortType, filteridStr);
                // -1 comes back only when no unlisted row remains. The error text then goes into
                // the first cell, and the loop stops with the later rows left null.
                if (k == -1) {
                    outputArr[0][0] = "数据出错";
                    break;
                }
                filteridStr += k + ",";
                // 输出数组排序数组
                for (int j = 0; j < inputArr_ColLen; j++) {
                    outputArr[i][j] = inputArr[k][j];
                }
            }
        }
        return outputArr;
    }

    /**
     * 查找二维数组的一个关键字的最大(小)值的ID号
     * 
     * @param inputArr 原始排序数组
     * @param keyNum 排序所用的关键字号 -- 从0开始
     * @param sortType "desc"--降序 其他为升序
     * @return 最大(小)值的ID号，未找到时为-1
     */
    private static int sorArrMaxID(String[][] inputArr, int keyNum,
            String sortType, String filteridStr) {
        int retVal = -1;
        double tempDouble = 0;
        boolean  programrun = false;
        if (inputArr != null) {
            if (inputArr != null && inputArr.length > 0) {
                // 查找最大(小)值
                // 通过安全执行一次来解决第一次排序取不到数值的问题
                double tempDb;
                if (sortType.equalsIgnoreCase("desc")) {
                    // 降序
                    for (int i = 0; i < inputArr.length; i++) {
                        // Row indexes listed in filteridStr are skipped. Each remaining key must
                        // parse as a double, or NumberFormatException escapes.
                        if (filteridStr.indexOf("," + i + ",") < 0) {
                            tempDb = Double.parseDouble(inputArr[i][keyNum]);
                            // programrun makes the first unlisted row the starting candidate, so
                            // the search does not depend on tempDouble starting at 0; without it,
                            // descending keys that are all negative would never be picked. The
                            // strict comparison keeps the earlier row on ties.
                            if (tempDb > tempDouble || !programrun) {
                                tempDouble = tempDb;
                                retVal = i;
                                programrun = true;
                            }
                        }
                    }

                } else {
                    // 升序
                    for (int i = 0; i < inputArr.length; i++) {
                        if (filteridStr.indexOf("," + i + ",") < 0) {
                            tempDb = Double.parseDouble(inputArr[i][keyNum]);
                            // Same start rule for ascending order; without programrun, keys that
                            // are all above 0 would never beat the initial 0.
                            if (tempDb < tempDouble || !programrun) {
                                tempDouble = tempDb;
                                retVal = i;
                                programrun = true;
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * 日期计算处理 -- 计算天数
     * 
     * @param g1 -- 开始日期
     * @param g2 -- 结束日期
     * @return 天数
     */
    public static int getDays(GregorianCalendar g1, GregorianCalendar g2) {
        int elapsed = 0;
        GregorianCalendar gc1, gc2;

        // The clones are ordered so that gc1 is the earlier one, which makes the result the same
        // in either argument order and leaves the caller's calendars unchanged.
        if (g2.after(g1)) {
            gc2 = (GregorianCalendar) g2.clone();
            gc1 = (GregorianCalendar) g1.clone();
        } else {
            gc2 = (GregorianCalendar) g1.clone();
            gc1 = (GregorianCalendar) g2.clone();
        }

        // Both times are moved to midnight so that only the calendar day counts: 23:00 on one day
        // and 01:00 the next count as one day.
        gc1.clear(Calendar.MILLISECOND);
        gc1.clear(Calendar.SECOND);
        gc1.clear(Calendar.MINUTE);
        gc1.set(Calendar.HOUR_OF_DAY, 0);
        gc2.clear(Calendar.MILLISECOND);
        gc2.clear(Calendar.SECOND);
        gc2.clear(Calendar.MINUTE);
        gc2.set(Calendar.HOUR_OF_DAY, 0);

        // Stepping one calendar day at a time counts each day once, even where a day is not 24
        // hours long; the loop runs once per day between the two dates.
        while (gc1.before(gc2)) {
            gc1.add(Calendar.DATE, 1);
            elapsed++;
        }
        return elapsed;
    }

    /**
     * 日期计算处理 -- 计算天数
     * 
     * @param dt1 String格式数据
     * @param dt2 String格式数据
     * @return 返回天数
     */
    public static int getDays(String dt1, String dt2) {
        // Both strings go through parseDate, so they must match the default locale's date-time
        // format; a string that cannot be parsed is taken as the current time.
        return getDays(parseDate(dt1), parseDate(dt2));
    }

    /**
     * Date到GregorianCalendar的转换
     * 
     * @param date 日期
     * @return 处理后的日期
     */

    private static GregorianCalendar DateToCal(Date date) {

        // Rebuilds the calendar from formatted fields in the default time zone, dropping
        // milliseconds. MM counts from 1 while GregorianCalendar months start at 0, hence the
        // minus one.
        return new GregorianCalendar(
                Integer.parseInt(getDate(date, "yyyy")),
                Integer.parseInt(getDate(date, "MM")) - 1,
                Integer.parseInt(getDate(date, "dd")),
                Integer.parseInt(getDate(date, "HH")),
                Integer.parseInt(getDate(date, "mm")),
                Integer.parseInt(getDate(date, "ss")));
    }

    /**
     * DateTime数据格式计算天数
     * 
     * @param date1 -- date型
     * @param date2 -- date型
     * @return 返回天数
     */
    public static int getDays(Date date1, Date date2) {
        return getDays(DateToCal(date1), DateToCal(date2));
    }

    /**
     * 计算日期加天
     * 
     * @param date String格式的日期
     * @param days_add 增加的天数
     * @return 恢复String格式的日期
     */
    public static String getAddDays(String date, int days_add) {
        Date date1 = parseDate(date);
        GregorianCalendar gc = DateToCal(date1);
        // A negative days_add moves the date back; add carries over month and year ends.
        gc.add(GregorianCalendar.DATE, days_add);
        return getDate(gc.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 日期校正输出java.util.date
     * 
     * @param dt String类型的真实时间
     * @return java.util.date 解析失败时返回当前时间
     */
    public static Date parseDate(String dt) {
        Date date;
        DateFormat df;

        // Uses the default locale's date-time pattern. Only ParseException is caught: a parse
        // failure prints a message and yields the current time rather than null.
        df = DateFormat.getDateTimeInstance();
        try {
            date = df.parse(dt);
        } catch (ParseException e) {
            System.out.println("日期格式转换错误");
            date = new Date();
        }

        return date;
    }

    /**
     * 将二维数组的某一列信息转换成一维数组返回处理
     * 
     * @param dataArr
     * @param ColIndex -- 列的索引 从 0 开始
     * @return
     */
    public static String[] Convert2Dto1D(String[][] dataArr, int ColIndex) {
        String retArr[] = null;
        if (dataArr != null) {
            int LineLen = dataArr.length;
            if (LineLen > 0) {
                int ColLen = dataArr[0].length;
                // Null is returned when dataArr is null or empty, or when ColIndex is not below
                // the first row's width; a negative ColIndex throws in the loop.
                if (ColIndex < ColLen) {
                    retArr = new String[LineLen];
                    for (int i = 0; i < LineLen; i++) {
                        retArr[i] = dataArr[i][ColIndex];
                    }
                }
            }
        }
        return retArr;
    }

}
