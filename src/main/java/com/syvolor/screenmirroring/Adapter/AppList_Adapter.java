/*
 * Binds a grid cell to position i of three parallel lists: names gives the label, icons the image
 * URL and urls the item. Each getView queues a download on a shared pool and posts the decoded
 * bitmap back to the main thread. There the cell's tag decides whether the cell still wants that
 * image.
 */
package com.syvolor.screenmirroring.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolor.screenmirroring.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cells of an app grid: an icon and a name each. Icons load from their URLs off the main
 * thread; a cell keeps the placeholder where loading fails.
 */
public class AppList_Adapter extends BaseAdapter {
    /**
     * Static, so all adapters together run at most two downloads at a time, and further requests
     * queue.
     */
    private static final ExecutorService ICON_LOADER = Executors.newFixedThreadPool(2);
    private final Context context;
    private final List urls;
    private final List icons;
    private final List names;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppList_Adapter(Context context, List urls, List icons, List names) {
        this.context = context;
        this.urls = urls;
        this.icons = icons;
        this.names = names;
    }

    public int getCount() {
        // The count follows names alone, so urls and icons must be at least as long.
        return names.size();
    }

    public Object getItem(int position) {
        return urls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        ((TextView) view.findViewById(R.id.app_name)).setText(String.valueOf(names.get(position)));
        ImageView icon = view.findViewById(R.id.app_icon);
        String iconUrl = String.valueOf(icons.get(position));
        // Reset before loading, so a recycled cell does not keep showing the previous app's icon
        // while this one downloads.
        icon.setImageResource(R.drawable.app_icon_placeholder);
        // The tag records the URL the cell now wants, and the posted result is compared against
        // it.
        icon.setTag(iconUrl);
        ICON_LOADER.execute(() -> {
            Bitmap bitmap = null;
            // Nothing is cached, so each bind downloads again; a malformed URL, a network error or
            // undecodable data (decodeStream returns null) leaves bitmap null.
            try (InputStream in = new URL(iconUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // The placeholder stays.
            }
            // A final copy, because the posted lambda can only capture an effectively final
            // variable.
            Bitmap loaded = bitmap;
            mainHandler.post(() -> {
                // A recycled cell may show another app by now.
                if (loaded != null && iconUrl.equals(icon.getTag())) {
                    icon.setImageBitmap(loaded);
                }
            });
        });
        return view;
    }
}
