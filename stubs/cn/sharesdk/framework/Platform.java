/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform) and its ShareParams: a share
 * target that shares by handing the content to its client app (an ACTION_SEND intent). No web
 * API is called, so without the client nothing can be shared.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class Platform {

    /** The action code that share results carry. */
    public static final int SHARE = 9;

    private final String name;
    private final String[] clientPackages;

    Platform(String name, String[] clientPackages) {
        this.name = name;
        this.clientPackages = clientPackages;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's client app is installed. */
    public boolean isClientValid() {
        return installedClient() != null;
    }

    private String installedClient() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return null;
        }
        for (String pkg : clientPackages) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
                // try the next one
            }
        }
        return null;
    }

    /**
     * Hands the content to the client app's share screen and tells the listener: onComplete when
     * the client took it, onError when the content is incomplete for its share type, a local
     * image is missing, or no client can take it.
     */
    public void share(Context context, ShareParams params, PlatformActionListener listener) {
        try {
            context.startActivity(params.toIntent(installedClient(), context));
        } catch (Exception e) {
            listener.onError(this, SHARE, e);
            return;
        }
        listener.onComplete(this, SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        private String text;
        private String title;
        private String titleUrl;
        private String url;
        private String site;
        private String hashtag;
        private String quote;
        private String[] imageArray;
        private String imagePath;
        private String imageUrl;
        /** 1 text, 2 image, 4 web page. */
        private int shareType = 1;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setHashtag(String hashtag) {
            this.hashtag = hashtag;
        }

        public void setQuote(String quote) {
            this.quote = quote;
        }

        public void setImageArray(String[] imageArray) {
            this.imageArray = imageArray;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        /** The intent for the client app; image URLs go in the text, as nothing is downloaded. */
        Intent toIntent(String clientPackage, Context context) throws Exception {
            String link = !TextUtils.isEmpty(url) ? url : titleUrl;
            if (shareType == 4 && TextUtils.isEmpty(link)) {
                throw new IllegalArgumentException("a web share needs a url");
            }
            ArrayList<String> images = new ArrayList<>();
            if (imageArray != null) {
                for (String image : imageArray) {
                    images.add(image);
                }
            }
            if (!TextUtils.isEmpty(imagePath)) {
                images.add(imagePath);
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                images.add(imageUrl);
            }
            if (shareType == 2 && images.isEmpty()) {
                throw new IllegalArgumentException("an image share needs an image");
            }
            StringBuilder body = new StringBuilder();
            for (String part : new String[]{hashtag, quote, text, link}) {
                if (!TextUtils.isEmpty(part)) {
                    body.append(body.length() > 0 ? "\n" : "").append(part);
                }
            }
            ArrayList<Uri> files = new ArrayList<>();
            for (String image : images) {
                if (image.startsWith("http:") || image.startsWith("https:")) {
                    body.append(body.length() > 0 ? "\n" : "").append(image);
                } else if (new File(image).isFile()) {
                    files.add(Uri.fromFile(new File(image)));
                } else {
                    throw new FileNotFoundException(image);
                }
            }
            Intent intent = new Intent(files.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            intent.setType(files.isEmpty() ? "text/plain" : "image/*");
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            intent.putExtra(Intent.EXTRA_SUBJECT, !TextUtils.isEmpty(title) ? title : site);
            if (files.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
            } else if (files.size() > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            }
            if (clientPackage == null) {
                throw new IllegalStateException("no client app to share through");
            }
            intent.setPackage(clientPackage);
            if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                throw new IllegalStateException(clientPackage + " has no share screen");
            }
            return intent;
        }
    }
}
