/*
 * Shows a pending notification in a window overlay that slides in from the top or bottom screen
 * edge. The constructor builds the view tree once, from one of three sources: an app layout
 * resource inflated by id, a layout described by cached JSON with a cached background image, or a
 * built-in portrait layout scaled by screen density. Call setNotification before show. show fills
 * the icon, title and message, adds the container to the window manager and posts hideRunnable to
 * run after the notification's duration. hide animates out and attaches a HideAnimationListener,
 * while remove takes the container off the window at once. The shown flag keeps show and hide from
 * acting twice in a row.
 */
package me.lorlato.sdk.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.lorlato.api.KPManager;
import me.lorlato.api.KPResource;
import me.lorlato.sdk.content.ContentCache;
import me.lorlato.sdk.notify.PendingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays Kiip notifications in a window overlay.
 */
public final class NotificationView {

    /**
     * Tracks events of interest for the scope of a notification.
     */
    public interface NotificationListener {
        /**
         * Fires when the notification is shown to the user.
         *
         * @param pending The corresponding pending notification view
         */
        void onShown(PendingView pending);

        /**
         * Fires when the notification is dismissed from view.
         *
         * @param pending The corresponding pending notification view
         */
        void onDismissed(PendingView pending, boolean implicit);

        void onCompleted();
    }

    /**
     * Template for the window params, copied by show on each display: wrap-content size,
     * application window type and translucent pixels. The flags keep the overlay from taking focus
     * and let touches outside it reach the windows behind. The constructor changes only its
     * gravity.
     */
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager
            .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams
            .FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT);
    /**
     * Offset of Kiip modal boundaries from the screen boundaries.
     */
    static final Point offset = new Point(0, 8);
    /**
     * Portrait dashboard bounds.
     */
    static final Rect portraitBounds = new Rect(0, 0, 304, 59);
    /**
     * Portrait icon bounds.
     */
    static final Rect iconBounds = new Rect(15, 5, 70, 47);
    /**
     * Portrait title bounds.
     */
    static final Rect titleBounds = new Rect(75, 5, 261, 25);
    /**
     * Portrait message bounds.
     */
    static final Rect messageBounds = new Rect(75, 27, 305, 47);
    /**
     * Portrait title text style.
     */
    static final TextStyle portraitTitleStyle = new TextStyle(13, Color.argb(255, 255, 0, 0),
            new TextStyle.TextShadow(0.00001f, 0f, 1f, Color.argb(255, 255, 255, 255)));
    /**
     * Portrait message text style.
     */
    static final TextStyle portraitMessageStyle = new TextStyle(11, Color.argb(255, 37, 37, 37),
            new TextStyle.TextShadow(0.00001f, 0f, 1f, Color.argb(255, 255, 255, 255)));
    /**
     * The four animations are static and shared by every instance, and each moves by the view's
     * own height. slideOutTop goes from 0 to -1 heights, up and off the screen, and slideInTop
     * goes from -1 to 0. Because they are shared, the setDuration calls in show and hide change
     * them for all instances.
     */
    static final Animation slideOutTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation
            .RELATIVE_TO_SELF, -1);
    static final Animation slideInTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
            Animation.RELATIVE_TO_SELF, 0);
    /**
     * The bottom pair mirrors the top pair with +1 heights, so the view enters from the bottom
     * edge and leaves past it.
     */
    static final Animation slideInBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation
            .RELATIVE_TO_SELF, 0);
    static final Animation slideOutBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation
            .RELATIVE_TO_SELF, 1);
    /**
     * The current notification view manager.
     */
    WindowManager windowManager;
    /**
     * The notification to display. show does nothing while this is null, and hide reads its
     * resource position, so it must stay set while the view is shown.
     */
    PendingView notification;
    /**
     * Handler used to schedule the hide runnable.
     */
    Handler handler;
    /**
     * Workflow listener.
     */
    NotificationListener listener;
    /**
     * Runnable used to remove the content when a timeout occurs. Kept as a reference so that it
     * can be canceled when the view is hidden or removed.
     */
    final Runnable hideRunnable = new HideRunnable(this);
    /**
     * The parsed view layout.
     */
    JSONObject layoutJson;
    /**
     * Custom background for the toast.
     */
    Drawable background;
    /**
     * An optional identifier for the notification.
     */
    public String notificationId = null;
    /**
     * Container for the notification components.
     */
    RelativeLayout container;
    /**
     * Holds the notification background.
     */
    RelativeLayout notificationView;
    /**
     * Holds the icon image.
     */
    ImageView iconView;
    /**
     * Holds the title.
     */
    TextView titleView;
    /**
     * Holds the message.
     */
    TextView messageView;
    /**
     * Pixel values set by the constructor. yOffset is the gap from the edge the view slides in
     * from, and height is the notification's own height; show makes the window height + yOffset
     * tall. In the app layout resource branch, yOffset stays 0.
     */
    int xOffset;
    int yOffset;
    int height;
    /**
     * Default icon.
     */
    Drawable icon;
    /**
     * Tracks whether the view is currently shown.
     */
    boolean shown = false;
    /**
     * Both listeners are attached to notificationView at the end of the constructor, whichever
     * layout branch ran.
     */
    final View.OnTouchListener touchListener = new NotificationTouchListener(this);
    final View.OnClickListener clickListener = new NotificationClickListener(this);

    /**
     * Uses the context for the window service, resources and package name. handler later runs
     * hideRunnable, and listener receives onShown.
     */
    public NotificationView(Context context, Handler handler, NotificationListener listener) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.handler = handler;
        this.listener = listener;

        // preset the default notification and backgrounds, which can be overriden by custom layouts
        JSONObject layoutJson;
        Drawable background;
        // The cached layout string and its background are set or cleared together; a missing or
        // unparseable layout leaves both null.
        ContentCache customContent = ContentCache.getInstance();
        try {
            String plainLayoutJson = customContent.getString("notification_layout.json");
            if (plainLayoutJson != null) {
                layoutJson = new JSONObject(plainLayoutJson);
                background = new BitmapDrawable(customContent
                        .getImage("notification_bg.png"));
            } else {
                layoutJson = null;
                background = null;
            }
        } catch (JSONException e) {
            // an unparseable layout leaves the custom layout unset
            layoutJson = null;
            background = null;
        }
        this.layoutJson = layoutJson;
        this.background = background;

        Resources r = context.getResources();
        String packageName = context.getPackageName();
        // A positive id means the app supplied its own layout resource. That branch ignores
        // layoutJson and background, and notificationId stays null.
        int layoutId = KPManager.getInstance().getNotificationResource();
        RelativeLayout.LayoutParams params;

        this.container = new RelativeLayout(context);
        // Fallback icon, decoded from the app's drawable named icon; show uses it when the
        // resource has no image.
        this.icon = new BitmapDrawable(BitmapFactory.decodeResource(r, r.getIdentifier("icon",
                "drawable", packageName)));

        if (layoutId > 0) {
            // custom layout supplied!
            notificationView = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId,
                    container, false);
            params = (RelativeLayout.LayoutParams) notificationView.getLayoutParams();
            // The height is the inflated root's top and bottom margins plus its layout height. For
            // example, margins of 8 and 0 with a height of 60 give 68.
            this.height = params.topMargin + params.bottomMargin + params.height;
            container.addView(notificationView);
            // Views are looked up by name in the app's package. A missing id is logged and gets a
            // view that is never added, as a built component without bounds, so show can fill it.
            this.iconView = (ImageView) notificationView.findViewById(r.getIdentifier(
                    "kp_notification_icon", "id", packageName));
            if (iconView == null) {
                Log.e("Kiip", "Required ImageView id not found: kp_notification_icon");
                this.iconView = new ImageView(context);
            }
            this.titleView = (TextView) notificationView.findViewById(r.getIdentifier(
                    "kp_notification_title", "id", packageName));
            if (titleView == null) {
                Log.e("Kiip", "Required TextView id not found: kp_notification_title");
                this.titleView = new TextView(context);
            }
            this.messageView = (TextView) notificationView.findViewById(r.getIdentifier(
                    "kp_notification_message", "id", packageName));
            if (messageView == null) {
                Log.e("Kiip", "Required TextView id not found: kp_notification_message");
                this.messageView = new TextView(context);
            }
        } else {
            // no custom view supplied, load our own (default or custom)
            boolean useDefault = this.layoutJson == null || this.background == null;

            // Layout numbers are in density-independent units and are multiplied by the system
            // display density, and the int casts truncate. For example, at density 1.5 the default
            // height of 59 becomes 88 pixels.
            float scalingFactor = Resources.getSystem().getDisplayMetrics().density;

            Rect containerBounds = null;
            Rect iconBounds = null;
            Rect titleBounds = null;
            Rect messageBounds = null;
            TextStyle title = null;
            TextStyle message = null;
            String gravity = null;

            notificationView = new RelativeLayout(context);
            this.iconView = new ImageView(context);
            this.titleView = new TextView(context);
            this.messageView = new TextView(context);

            if (!useDefault) {
                // custom layout supplied
                try {
                    // Any gravity value other than left or right, including an absent one, falls
                    // to CENTER_HORIZONTAL. show later ORs in TOP or BOTTOM.
                    gravity = this.layoutJson.optString("gravity");
                    JSONObject iconJSON = this.layoutJson.optJSONObject("icon");
                    JSONObject titleJSON = this.layoutJson.optJSONObject("title");
                    JSONObject messageJSON = this.layoutJson.optJSONObject("message");

                    // parseBounds requires width and height, and TextStyle requires text.size, so
                    // a layout missing either one throws into the catch below.
                    containerBounds = parseBounds(this.layoutJson);
                    notificationView.setBackgroundDrawable(this.background);
                    this.notificationId = this.layoutJson.optString("notification_id");
                    // x_offset and y_offset are optional and default to 0.
                    this.xOffset = (int) (this.layoutJson.optInt("x_offset") * scalingFactor);
                    this.yOffset = (int) (this.layoutJson.optInt("y_offset") * scalingFactor);
                    // This uses the container's own height; for example, 60 at density 1.5 gives
                    // 90 pixels.
                    this.height = (int) (containerBounds.height() * scalingFactor);
                    if ("left".equals(gravity)) {
                        this.layoutParams.gravity = Gravity.LEFT;
                    } else if ("right".equals(gravity)) {
                        this.layoutParams.gravity = Gravity.RIGHT;
                    } else {
                        this.layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    }

                    // The icon, title and message are each optional. A missing one leaves its
                    // bounds null, so its view is built but never added to the layout.
                    if (iconJSON != null) {
                        iconBounds = parseBounds(iconJSON);
                    }
                    if (titleJSON != null) {
                        titleBounds = parseBounds(titleJSON);
                        title = new TextStyle(titleJSON);
                    }
                    if (messageJSON != null) {
                        messageBounds = parseBounds(messageJSON);
                        message = new TextStyle(messageJSON);
                    }
                } catch (JSONException e) {
                    // Any missing required key deletes the cached layout and background, so later
                    // instances go straight to the default layout. The default branch below then
                    // resets every value that was partly set here.
                    useDefault = true;
                    ContentCache.getInstance().remove("notification_layout.json");
                    ContentCache.getInstance().remove("notification_bg.png");
                }
            }

            // Built-in layout: 304×59 units, 8 units from the edge, with fixed bounds and text
            // styles for the icon, title and message.
            if (useDefault) {
                // no custom layout supplied
                this.notificationId = null;
                notificationView.setBackgroundResource(r.getIdentifier("kp_notification_bg_portrait",
                        "drawable", packageName));
                this.layoutParams.gravity = Gravity.CENTER;
                containerBounds = portraitBounds;
                // At density 2, offset.y of 8 gives a yOffset of 16 and a height of 59 gives 118.
                this.xOffset = (int) (offset.x * scalingFactor);
                this.yOffset = (int) (offset.y * scalingFactor);
                this.height = (int) (containerBounds.height() * scalingFactor);
                iconBounds = NotificationView.iconBounds;
                titleBounds = NotificationView.titleBounds;
                messageBounds = NotificationView.messageBounds;
                title = portraitTitleStyle;
                message = portraitMessageStyle;
            }

            // Only the width and height of containerBounds are used here; its x and y positions
            // are ignored.
            RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams((int)
                    (containerBounds.width() * scalingFactor),
                    (int) (containerBounds.height() * scalingFactor));
            container.addView(notificationView, containerLP);

            if (iconBounds != null) {
                // Each part is placed by left and top margins taken from its bounds. For example,
                // the default iconBounds (15,5)-(70,47) at density 1 is a 55×42 view at margins 15
                // and 5.
                RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(
                        (int) (iconBounds.width() * scalingFactor),
                        (int) (iconBounds.height() * scalingFactor));
                iconLP.leftMargin = (int) (iconBounds.left * scalingFactor);
                iconLP.topMargin = (int) (iconBounds.top * scalingFactor);
                notificationView.addView(iconView, iconLP);
            }

            if (titleBounds != null) {
                RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
                        (int) (titleBounds.width() * scalingFactor),
                        (int) (titleBounds.height() * scalingFactor));
                titleLP.leftMargin = (int) (titleBounds.left * scalingFactor);
                titleLP.topMargin = (int) (titleBounds.top * scalingFactor);
                // title is non-null whenever titleBounds is, because both are set together in the
                // JSON branch and in the default branch.
                TextStyle.applyStyle(titleView, title);
                notificationView.addView(titleView, titleLP);
            }

            if (messageBounds != null) {
                RelativeLayout.LayoutParams messageLP = new RelativeLayout.LayoutParams(
                        (int) (messageBounds.width() * scalingFactor),
                        (int) (messageBounds.height() * scalingFactor));
                messageLP.leftMargin = (int) (messageBounds.left * scalingFactor);
                messageLP.topMargin = (int) (messageBounds.top * scalingFactor);
                TextStyle.applyStyle(messageView, message);
                notificationView.addView(messageView, messageLP);
            }
        }
        notificationView.setOnTouchListener(this.touchListener);
        notificationView.setOnClickListener(this.clickListener);
    }

    /**
     * Shows the notification view.
     */
    public final void show() {
        // Acts only after setNotification and only when not already shown; a second call while
        // shown is ignored.
        if (!this.shown && this.notification != null) {
            this.shown = true;

            KPResource resource = this.notification.getResource();

            // Only NOTIFICATION_TOP_CENTER uses the top edge; every other position slides in from
            // the bottom.
            int gravity = resource.position == KPManager.KPPosition.NOTIFICATION_TOP_CENTER
                    ? Gravity.TOP
                    : Gravity.BOTTOM;
            // onShown fires before the views are filled and before the container is added to the
            // window.
            this.listener.onShown(this.notification);

            this.iconView.setImageDrawable(resource.image != null ? resource.image : this.icon);
            this.titleView.setText(resource.title);
            this.messageView.setText(resource.message);

            // Margins are set only for views this class built; an app layout resource keeps its
            // own margins. Clearing all four margins first drops any margin left from an earlier
            // show at the other edge.
            if (KPManager.getInstance().getNotificationResource() <= 0) {
                // offset the view from the edge it slides in from
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        this.notificationView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                if ((gravity & Gravity.TOP) == Gravity.TOP) {
                    params.topMargin = this.yOffset;
                } else {
                    params.bottomMargin = this.yOffset;
                }
                this.notificationView.setLayoutParams(params);
            }

            // A fresh copy is made on each show, so ORing in the vertical gravity never piles TOP
            // and BOTTOM up in the shared template.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(this.layoutParams);
            lp.gravity |= gravity;
            // The extra yOffset leaves room for the edge gap. For example, with the default layout
            // at density 2 the window is 118 + 16 = 134 pixels tall.
            lp.height = this.height + this.yOffset;
            this.windowManager.addView(this.container, lp);

            Animation animation = resource.position == KPManager.KPPosition.NOTIFICATION_TOP_CENTER
                    ? slideInTop
                    : slideInBottom;
            animation.setDuration(300);
            this.notificationView.startAnimation(animation);
            // The delay is getDuration() in milliseconds; both hide and remove cancel this
            // callback.
            this.handler.postDelayed(this.hideRunnable, this.notification.getDuration());
        }
    }

    /**
     * Hides the notification view.
     */
    public final void hide(boolean userAction) {
        // Ignored when the view is not shown. Clearing shown and cancelling hideRunnable first
        // stops a pending timeout from starting a second hide.
        if (this.shown) {
            this.shown = false;
            this.handler.removeCallbacks(hideRunnable);
            Animation animation = this.notification.getResource().position
                    == KPManager.KPPosition.NOTIFICATION_TOP_CENTER
                    ? slideOutTop
                    : slideOutBottom;
            animation.setDuration(300);
            this.notificationView.startAnimation(animation);
            // The listener receives the animation and whether the user caused the hide.
            animation.setAnimationListener(new HideAnimationListener(this, animation, userAction));
        }
    }

    /**
     * Removes the notification.
     */
    public final void remove() {
        // Removes the container from the window only if it is attached, since removing an
        // unattached view from a WindowManager throws. remove can therefore be called whether or
        // not the view is shown.
        if (this.container.getParent() != null) {
            this.windowManager.removeView(this.container);
        }
        this.shown = false;
        this.handler.removeCallbacks(hideRunnable);
    }

    /**
     * Must be called before show. hide reads the position from whatever notification is set when
     * it runs.
     */
    public final void setNotification(PendingView notification) {
        this.notification = notification;
    }

    /**
     * Parses the supplied JSON into a {@link Rect}.
     *
     * @param json The JSON object
     * @return The parsed rectangle
     * @throws JSONException If the JSON object is malformed
     */
    private static Rect parseBounds(JSONObject json)
            throws JSONException {
        // width and height are required, while x and y default to 0. For example, {x:10, y:4,
        // width:100, height:50} gives the rect (10,4)-(110,54).
        Rect bounds = new Rect(0, 0, json.getInt("width"), json.getInt("height"));
        bounds.offsetTo(json.optInt("x"), json.optInt("y"));
        return bounds;
    }
}
