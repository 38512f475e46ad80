package app.mapsdk;

/**
 * 路线分段（ResultListener 回调的元素类型）
 */
public class RouteSegment {
}
