package ir.lanririx.lanririx.helper;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;

/**
 * Reservation requests of the "my tickets" list.
 */
public class RequestHelper {

    /**
     * Own name for the callback type, so callers of this helper need not refer to ApiRequests.
     */
    public interface ObjectCallback extends ApiRequests.ObjectCallback {
    }

    /**
     * One reservation of the member: its "passengers" and "need_delay_button".
     */
    public static void getReserveList(String memberId, String reserveId, Context context, ObjectCallback callback) {
        // reserve_id is appended before withAuth receives the builder, so the authenticated URL
        // carries it.
        Uri.Builder builder = ApiRequests.legacyUrl(context, "reserveDetails").appendQueryParameter("reserve_id", reserveId);
        ApiRequests.sendObject(context, Request.Method.GET, ApiRequests.withAuth(context, builder, memberId), callback);
    }
}
