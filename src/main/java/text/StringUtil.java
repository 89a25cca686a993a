/*
 * Joins its parts with no separator: concat("a","b") gives "ab".
 */
package text;

public class StringUtil {
    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
