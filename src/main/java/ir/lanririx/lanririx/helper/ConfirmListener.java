package ir.lanririx.lanririx.helper;

public interface ConfirmListener {
    void onConfirm(boolean isSucceed, String fromCity, String destination, String date, String serverId, String flight, int type);
}
