/*
 * Shows one image from the app's files full screen, with an optional HTML caption over a dark
 * gradient that is cut to two lines with a suffix and can be expanded. initViews reads the "src"
 * and "caption" extras, decodes the bitmap and finishes the activity if no bitmap results.
 * FullscreenImageView calls back through the Delegate methods: flings and single taps animate the
 * caption between its collapsed height and half the image height, and scale changes fade the
 * controls out when zoomed past the default scale and back in at or below it. The expanded flag
 * and the static collapsedHeight are shared by the gesture handlers, toggleCaptionHeight and its
 * animation listener.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.BitmapUtils;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.android.view.FullscreenImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FullscreenImageActivity extends ExhibitHostActivity implements FullscreenImageView.Delegate {

    private static final String TAG = "FullscreenImageActivity";

    /**
     * Shared by every instance of the activity; -1 means not yet measured. The first expansion
     * records the caption's collapsed height here, and later collapses animate back to it.
     */
    private static int collapsedHeight = -1;

    /**
     * Flips only in the expand animation's end callback, so while an animation runs it still holds
     * the state being left.
     */
    private boolean expanded = false;
    private Animation expandAnimation;
    private FullscreenImageView imageView;
    private Button doneButton;
    private RelativeLayout controlsLayout;
    private TextView captionView;
    private Animation controlsAnimation;
    private String caption;

    private void setCaptionText(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        captionView.setText(wrapLinks(sb));
    }

    private void setCaptionHtml(String htmlText) {
        SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(htmlText));
        captionView.setText(wrapLinks(sb));
    }

    // Replaces URL spans with clickable spans that open the link and report failures.
    private SpannableStringBuilder wrapLinks(SpannableStringBuilder sb) {
        int len = sb.length();
        // Replaces each URLSpan with a ClickableSpan over the same range and flags, so a link
        // opens through this activity and a failure is handled here rather than propagating.
        for (final URLSpan span : sb.getSpans(0, len, URLSpan.class)) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            int flags = sb.getSpanFlags(span);
            ClickableSpan myClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    // The view stays disabled until the start attempt either succeeds or fails.
                    view.setEnabled(false);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                        FullscreenImageActivity.this.startActivity(intent);
                    } catch (Exception ex) {
                        // Any exception from parsing or starting the intent, such as no activity
                        // handling the URI, is recorded and reported in a dialog instead of
                        // crashing.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        UiHelper.showResourceDialog(FullscreenImageActivity.this,
                                R.string.media_error_message_unknown, R.string.link_error, true,
                                "content error tag");
                    }
                    view.setEnabled(true);
                }
            };
            // The replacement is attached before the URLSpan is removed, using the start, end and
            // flags read above, so the link keeps its exact extent.
            sb.setSpan(myClick, start, end, flags);
            sb.removeSpan(span);
        }
        return sb;
    }

    /**
     * Sets the full caption first, then posts the check so that it runs after layout, when
     * getLineCount and getLayout reflect the full text.
     */
    private void updateTruncatedCaption() {
        setCaptionHtml(caption);
        captionView.post(new Runnable() {
            @Override
            public void run() {
                if (captionView.getLineCount() > 2) {
                    CharSequence truncationInfo =
                            Html.fromHtml(
                                    "... <font color=\"#888888\">"
                                            + getResources()
                                            .getString(
                                                    R.string.fullscreen_caption_truncation)
                                            + "</font>");
                    // Index 2 is the third line, so this is the offset just past the third visible
                    // line.
                    int lastLineEnd = captionView.getLayout().getLineEnd(2);
                    // Leaves room for the suffix plus three more characters. For example, with the
                    // third line ending at offset 150 and an 8-character suffix, end is 150 - 8 -
                    // 3 = 139, and the first 139 characters are kept.
                    int end = lastLineEnd - truncationInfo.length() - 3;
                    // Re-parses the caption so the offsets from the layout index the same rendered
                    // text rather than the raw HTML.
                    CharSequence src = Html.fromHtml(caption);
                    // When end is out of range, for example on a very short third line, the full
                    // caption is left as it is.
                    if ((end >= 0) && (end <= src.length())) {
                        src = src.subSequence(0, end);
                    } else {
                        return;
                    }
                    setCaptionText(TextUtils.concat(src, truncationInfo));
                }
            }
        });
    }

    private void setCaption(String text) {
        // A null or blank caption leaves caption null and the view without the gradient
        // background.
        if ((text == null) || (text.trim().length() == 0)) return;
        caption = text.trim();

        setCaptionHtml(caption);
        ShapeDrawable.ShaderFactory sf =
                new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        // Vertical gradient down the view: transparent at the top, black at alpha
                        // 200 by 20% of the height, and opaque black at the bottom.
                        LinearGradient linearGradient =
                                new LinearGradient(
                                        0,
                                        0,
                                        0,
                                        height,
                                        new int[]
                                                {
                                                        0, Color.argb(200, 0, 0, 0),
                                                        Color.argb(255, 0, 0, 0)
                                                },
                                        new float[] {0, 0.2f, 1.0f},
                                        Shader.TileMode.MIRROR);
                        return linearGradient;
                    }
                };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        captionView.setBackgroundDrawable(p);
        updateTruncatedCaption();
    }

    private void hideControls() {
        // Cancels any running fade so that two fades never compete on the same layout.
        if (controlsAnimation != null) {
            controlsAnimation.cancel();
        }
        controlsAnimation = new AlphaAnimation(1, 0);
        controlsAnimation.setDuration(200);
        controlsAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        controlsLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
        controlsLayout.startAnimation(controlsAnimation);
    }

    private void showControls() {
        if (controlsAnimation != null) {
            controlsAnimation.cancel();
        }
        controlsAnimation = new AlphaAnimation(0, 1);
        controlsAnimation.setDuration(200);
        // Made visible before the fade-in starts, because hideControls leaves the layout GONE.
        controlsLayout.setVisibility(View.VISIBLE);
        controlsLayout.startAnimation(controlsAnimation);
    }

    private void toggleCaptionHeight() {
        captionView.measure(-1, -2);
        final float startHeight = captionView.getHeight();
        // Pins the current height as a fixed value so that the animation starts from it and not
        // from wrap-content.
        captionView.setHeight((int) startHeight);

        final float endHeight;
        if (!expanded) {
            if (collapsedHeight == -1) {
                collapsedHeight = captionView.getHeight();
            }
            // The expanded target is half the image view's height; an image view 1600 px tall
            // gives an 800 px caption.
            endHeight = (float) imageView.getHeight() * 0.5f;

            // Restores the untruncated caption so the expanded view shows the whole text.
            setCaptionHtml(caption);
        } else {
            endHeight = collapsedHeight;
        }

        expandAnimation =
                new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        ViewGroup.LayoutParams lp =
                                captionView.getLayoutParams();
                        // Linear interpolation between the two heights. With startHeight 120,
                        // endHeight 800 and interpolatedTime 0.5, the height is 120 + 680 * 0.5 =
                        // 460.
                        lp.height =
                                (int)
                                        (startHeight
                                                + ((endHeight - startHeight) * interpolatedTime));
                        captionView.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
        expandAnimation.setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        expanded = !expanded;
                        // Sets the final height exactly, since the last interpolated frame is cast
                        // to int.
                        captionView.setHeight((int) endHeight);
                        // Scrolls back to the top so that a collapsed caption shows its first
                        // lines.
                        captionView.setScrollY(0);
                        if (!expanded) {
                            // After collapsing, the caption is truncated again to fit the two-line
                            // height.
                            updateTruncatedCaption();
                        }
                    }
                });
        expandAnimation.setDuration(300);
        expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        captionView.startAnimation(expandAnimation);
    }

    private void initViews() {
        imageView =
                ((FullscreenImageView) findViewById(R.id.imagefigureview));
        imageView.setDelegate(this);

        doneButton = ((Button) findViewById(R.id.done_button));
        doneButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        captionView = (TextView) findViewById(R.id.caption_view);
        captionView.setMovementMethod(LinkMovementMethod.getInstance());
        captionView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on the caption only expands it, and only when it runs past two
                        // lines; collapsing goes through a single tap on the image or a downward
                        // fling.
                        if (!expanded && (captionView.getLineCount() > 2)) {
                            toggleCaptionHeight();
                        }
                    }
                });
        captionView.setVisibility(View.VISIBLE);

        controlsLayout = ((RelativeLayout) findViewById(R.id.controls));

        // load image
        Intent i = getIntent();
        String src = i.getExtras().getString("src");
        // The trimmed source is resolved relative to the app's files directory.
        src = HtmlUtils.trimToDalnotixContent(src, "appassets.androidplatform.net");

        File file = new File(getFilesDir().toString(), src);
        InputStream is = this.openExhibitStream(file);
        Bitmap b = null;
        try {
            // On IOException only a log line is written; a null bitmap then ends the activity
            // below.
            b = BitmapUtils.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Log.v(TAG, "Error opening image file: " + file.toString());
        }
        // The caption is set only once an image is showing.
        if (b == null) {
            finish();
        } else {
            imageView.setImageBitmap(b);
            setCaption(i.getExtras().getString("caption"));
        }
    }

    @Override
    public void onTransformChanged(FullscreenImageView view) {
        // do nothing
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Acts only when the image is unzoomed and the caption is long enough to be truncated: an
        // upward fling (negative velocityY) expands a collapsed caption and a downward fling
        // collapses an expanded one. Returns true to consume the gesture.
        if (   (imageView.getCurrentScale() == imageView.getDefaultScale())
                && (captionView.getLineCount() > 2)
                && ((velocityY < 0) && (!expanded) || (velocityY > 0) && expanded)) {
            toggleCaptionHeight();
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        // Collapses an expanded caption; otherwise returns false so the image view keeps handling
        // the tap.
        if (expanded) {
            toggleCaptionHeight();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        overridePendingTransition(R.anim.activity_fadein, 0);
        setContentView(R.layout.fullscreen_image_view);
        initViews();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.activity_fadeout);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.activity_fadein, 0);
        // Repeated on each resume to hide the action bar and request the fullscreen flags again.
        getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onStop() {
        overridePendingTransition(0, R.anim.activity_fadeout);
        super.onStop();
    }

    @Override
    public void onScaleChanged(FullscreenImageView view, float x, float scale) {
        // The visibility checks ensure that each fade starts only on a transition across the
        // default scale and not on every scale update.
        if ((controlsLayout.getVisibility() == View.VISIBLE)
                && (view.getDefaultScale() < scale)) {
            hideControls();
        } else if ((controlsLayout.getVisibility() == View.GONE)
                && (view.getDefaultScale() >= scale)) {
            showControls();
        }
    }
}
