/*
 * Returns the thumbnail tile for a playback time. It finds the cue whose time range covers the
 * timestamp, crops that cue's x, y, w, h rectangle out of the bitmap from Tool.getBitmap(), and
 * caches the crop per cue. The cache is a WeakHashMap, so an entry can go away once its SubVtt has
 * no other strong reference. release recycles every cached bitmap and empties the map, which stays
 * usable afterwards.
 */
package com.dortara.stb.tool.webvttparser;

import android.graphics.Bitmap;

import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class VttBitmapManager {
    private WeakHashMap<SubVtt, Bitmap> bitmapWeakMap;

    public VttBitmapManager(){
        bitmapWeakMap = new WeakHashMap<SubVtt, Bitmap>();
    }

    public Bitmap getThumb(long timeStamp, ArrayList<SubVtt> subVtts){
        return getThumbSub(getSub(timeStamp, subVtts));
    }

    private SubVtt getSub(long timeStamp, ArrayList<SubVtt> subVtts){
        if(subVtts == null){
            return null;
        }

        for(SubVtt sub : subVtts){
            // Both bounds are inclusive and the list is scanned in order, so a timestamp equal to
            // one cue's end and the next cue's start matches the earlier cue.
            if(sub.getStartTimeStamp() <= timeStamp && timeStamp <= sub.getEndTimeStamp()){
                return sub;
            }
        }

        return null;
    }

    private Bitmap getThumbSub(SubVtt subVtt){
        if(subVtt == null){
            return null;
        }
        Bitmap bmp;
        if(bitmapWeakMap.containsKey(subVtt)){
            LogUtil.i("0919", "getThumbSub from local");
            bmp = bitmapWeakMap.get(subVtt);
        } else {
            bmp = null;
            Bitmap bm = Tool.getBitmap();

            if(bm != null){
                LogUtil.e("0919", "getThumbSub from createBitmap");
                try {
                    bmp = Bitmap.createBitmap(bm, subVtt.getX(), subVtt.getY(), subVtt.getW(), subVtt.getH());
                    // createBitmap throws when the rectangle falls outside the source bitmap.
                    // Nothing is cached then, so the crop is tried again on the next lookup for
                    // that cue.
                    bitmapWeakMap.put(subVtt, bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return bmp;
    }

    public void release(){
        LogUtil.e("0919", "VttBitmapManager release");
        if(bitmapWeakMap != null && bitmapWeakMap.size() != 0){
            Iterator iterator = bitmapWeakMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                if(entry.getValue() != null){
                    Bitmap bitmap = (Bitmap) entry.getValue();
                    bitmap.recycle();
                    entry.setValue(null);
                }
            }
            bitmapWeakMap.clear();
        }
    }
}
