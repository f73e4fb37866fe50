/*
 * Turns a list of Wi-Fi scan results into list rows. updateList swaps in the backing list, and
 * getView fills each row from it. The row whose BSSID matches the access point in use also shows
 * the static connection state kept in WifiConnectActivity: 1 is connecting, 2 is connected and
 * anything else is blank.
 */
package adapters;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvolor.screenmirroring.R;
import com.syvolor.screenmirroring.Screenmiror.activities.WifiConnectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of scanned networks: SSID and signal level, and on the connected network's row the state
 * WifiConnectActivity keeps (connecting or connected).
 */
public class WifiListAdapter extends BaseAdapter {
    private final Context context;
    private final WifiManager wifiManager;
    private List<ScanResult> results = new ArrayList<>();

    public WifiListAdapter(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Only the reference is replaced and notifyDataSetChanged is not called, so rows redraw only
     * after the caller notifies; null becomes an empty list, so getCount never meets null.
     */
    public void updateList(List<ScanResult> list) {
        results = list != null ? list : new ArrayList<>();
    }

    public int getCount() {
        return results.size();
    }

    public ScanResult getItem(int position) {
        return results.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false);
        ScanResult result = results.get(position);
        ((TextView) view.findViewById(R.id.wifiName)).setText(result.SSID);
        ((TextView) view.findViewById(R.id.wifiLevel)).setText(context.getString(R.string.wifi_level, result.level));
        // Matching by BSSID rather than SSID gives a state to only the one access point in use,
        // and a result with a null BSSID never matches; for example, state 1 on that row shows the
        // connecting text.
        String connected = wifiManager.getConnectionInfo().getBSSID();
        int state = result.BSSID != null && result.BSSID.equals(connected) ? WifiConnectActivity.connectionState : 0;
        ((TextView) view.findViewById(R.id.wifiState)).setText(
                state == 1 ? context.getString(R.string.wifi_connecting)
                        : state == 2 ? context.getString(R.string.wifi_connected) : "");
        return view;
    }
}
