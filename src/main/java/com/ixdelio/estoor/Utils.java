/*
 * Puts one count on the reward, favorite and cart badge layers of a LayerDrawable, reusing a
 * layer's BadgeDrawable when it already is one and creating a new one otherwise.
 */
package com.ixdelio.estoor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class Utils {
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse  = icon.findDrawableByLayerId(R.id.ic_reward1);
        Drawable reuse1 = icon.findDrawableByLayerId(R.id.ic_favorite1);
        Drawable reuse2 = icon.findDrawableByLayerId(R.id.ic_cart1);

        // A missing layer, or one that is not yet a BadgeDrawable, gets a fresh badge that then
        // takes its slot.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate() keeps the layer swap from reaching other drawables that share this icon's
        // state; when the icon has no layer with that id, the swap changes nothing.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_reward1, badge);

        BadgeDrawable badge1;
        if (reuse1 != null && reuse1 instanceof BadgeDrawable) {
            badge1 = (BadgeDrawable) reuse1;
        } else {
            badge1 = new BadgeDrawable(context);
        }

        badge1.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_favorite1, badge1);

        BadgeDrawable badge2;
        if (reuse2 != null && reuse2 instanceof BadgeDrawable) {
            badge2 = (BadgeDrawable) reuse2;
        } else {
            badge2 = new BadgeDrawable(context);
        }

        badge2.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_cart1, badge2);
    }
}
