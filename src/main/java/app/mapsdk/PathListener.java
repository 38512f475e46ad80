package app.mapsdk;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface PathListener {
    /**
     * 返回点坐标列表的回调
     *
     * @param requestId 请求ID
     * @param points    点的坐标列表
     */
    void onPointsLoaded(int requestId, List<LatLng> points, int start, int dest);

    /**
     * 返回分段坐标列表的回调
     *
     * @param requestId 请求ID
     * @param segment   分段数据
     */
    void onSegmentLoaded(int requestId, int index, List<LatLng> segment);

    /**
     * 请求失败的回调
     *
     * @param requestId 请求ID
     * @param error     错误信息
     */
    void onFailure(int requestId, String error);
}
