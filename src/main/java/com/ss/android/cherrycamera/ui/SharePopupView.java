/*
 * Popup that shares one photo as a JPEG through up to four installed social apps or a generic
 * chooser, and logs each share to analytics. setShareImage must run first. It records the photo
 * and its file URI, picks installed targets in table order, and builds one item per target plus a
 * More item. If none of the apps is installed, it opens the generic chooser at once and stays
 * hidden. Tapping an item sends the share and slides the panel out; show and hide animate the item
 * container and toggle visibility.
 */
package com.ss.android.cherrycamera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.cherrycamera.R;
import com.ss.android.cherrycamera.util.Analytics;
import com.ss.android.cherrycamera.util.SocialAppPackages;
import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.model.PhotoEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SharePopupView extends FrameLayout {
    private Uri imageUri;
    private PhotoEntry photo;

    /**
     * One row of the share table: the label and icon resources, plus the package that the share
     * intent is restricted to.
     */
    static class ShareTarget {
        int nameRes;
        int iconRes;
        String packageName;

        ShareTarget(int nameRes, int iconRes, String packageName) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.packageName = packageName;
        }
    }

    /**
     * Table order sets priority, because setShareImage keeps the first four entries whose apps are
     * installed.
     */
    static ShareTarget[] shareTargets = new ShareTarget[] {
            new ShareTarget(R.string.app_facebook, R.mipmap.facebook, SocialAppPackages.facebookPackage),
            new ShareTarget(R.string.app_whatsapp, R.mipmap.whatsapp, SocialAppPackages.whatsAppPackage),
            new ShareTarget(R.string.app_line, R.mipmap.line, SocialAppPackages.linePackage),
            new ShareTarget(R.string.app_instagram, R.mipmap.instagram, SocialAppPackages.instagramPackage),
            new ShareTarget(R.string.app_snapchat, R.mipmap.snapchat, SocialAppPackages.snapchatPackage),
            new ShareTarget(R.string.app_wechat, R.mipmap.wechat, SocialAppPackages.wechatPackage),
            new ShareTarget(R.string.app_qq, R.mipmap.qq, SocialAppPackages.qqPackage),
            new ShareTarget(R.string.app_messenger, R.mipmap.messenger, SocialAppPackages.messengerPackage)
    };

    public SharePopupView(Context context) {
        super(context);
    }

    public SharePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resources of a US-locale configuration context, so analytics gets the same English name
     * whatever the UI language, and the app's own resources keep their locale.
     */
    private String getEnglishString(int stringId) {
        Resources resources = getResources();
        Configuration englishLocale = new Configuration(resources.getConfiguration());
        englishLocale.locale = Locale.US;

        Resources englishRes = getContext().createConfigurationContext(englishLocale).getResources();
        return englishRes.getString(stringId);
    }

    private void shareTo(ShareTarget target) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // imageUri is a file URI built in setShareImage, so it is null until that has run.
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/jpeg");
        if (target != null) {
            // A null target, used for the More item, leaves the intent unrestricted so the chooser
            // lists every app accepting image/jpeg; a package limits it to that app.
            intent.setPackage(target.packageName);
        }
        // Wrapped in a chooser so the user is always asked, rather than a saved default app being
        // used.
        getContext().startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));

        Map<String, Object> attributes = new HashMap<>();
        // The logged target is the English app name, or "More" for the generic entry.
        attributes.put("target", target == null ? "More" : getEnglishString(target.nameRes));
        // photo is set by setShareImage, and shareTo runs only after that, from setShareImage
        // itself or from item clicks.
        EffectEntry effect = photo.getCurrentEffect();
        if (effect != null) {
            attributes.put("effect_name", effect.name);
        }
        Analytics.logEvent("share", attributes);
    }

    public void show() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        // Only the item container animates; the rest of the popup becomes visible immediately.
        findViewById(R.id.share_items).startAnimation(animation);
    }

    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        // Visibility drops to GONE only when the slide ends, so the panel stays drawn while it
        // animates out.
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        findViewById(R.id.share_items).startAnimation(animation);
    }

    private OnClickListener itemClickListener = v -> {
        // The More item has no tag, so the cast yields null, which shareTo treats as the
        // unrestricted chooser.
        shareTo((ShareTarget) v.getTag());
        hide();
    };

    public void setShareImage(PhotoEntry photo) {
        // Set here rather than in a constructor, so the arrow does nothing until a photo is set.
        findViewById(R.id.arrow_down).setOnClickListener(v -> {
            hide();
        });
        this.photo = photo;
        imageUri = Uri.fromFile(new File(this.photo.getDisplayImagePath()));
        List<ShareTarget> targets = new ArrayList<>();
        for (ShareTarget target : shareTargets) {
            // Once four targets are collected, the size check short-circuits and the remaining
            // apps are not queried.
            if (targets.size() < 4 && SocialAppPackages.isAppInstalled(getContext(), target.packageName)) {
                targets.add(target);
            }
        }
        if (targets.size() == 0) {
            // With none of the listed apps installed, the popup is skipped and the generic chooser
            // opens directly.
            shareTo(null);
            setVisibility(GONE);

        } else {
            ViewGroup container = findViewById(R.id.share_items);
            // Cleared first so a repeat call rebuilds the items instead of appending to them.
            container.removeAllViews();
            for (ShareTarget target : targets) {
                inflate(getContext(), R.layout.share_item, container);
                // inflate attaches the new item and returns the container, so the item is fetched
                // as the container's last child.
                View view = container.getChildAt(container.getChildCount() - 1);
                ((TextView)view.findViewById(R.id.app_name)).setText(target.nameRes);
                ((ImageView)view.findViewById(R.id.app_icon)).setImageResource(target.iconRes);
                view.setTag(target);
                view.setOnClickListener(itemClickListener);
            }

            inflate(getContext(), R.layout.share_item, container);
            View view = container.getChildAt(container.getChildCount() - 1);
            ((TextView)view.findViewById(R.id.app_name)).setText(R.string.more);
            ((ImageView)view.findViewById(R.id.app_icon)).setImageResource(R.mipmap.more);
            view.setOnClickListener(itemClickListener);

            // Item views consume their own clicks, so only taps elsewhere on the popup reach this
            // listener and close it.
            setOnClickListener(v -> {
                hide();
            });
        }
    }
}
