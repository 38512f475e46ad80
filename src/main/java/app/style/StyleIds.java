/*
 * Fixed array of four integer ids that callers read by position.
 */
package app.style;

// 样式属性资源 ID 数组
public final class StyleIds {

    public static final int[] styleIds = new int[] {
            2130771968,
            2130771969,
            2130771970,
            2130771971
    };
}
