/*
 * A RecyclerView adapter shows CollectionResult items in one of two row layouts, chosen once at
 * construction. Each row's title is the name for the device language, falling back to the "en"
 * name. The collection's color string tints either a gradient folder bitmap in the new layout or
 * one layer of a tile image in the old layout. Rows handle their own touches: a press dims the
 * other rows and, in the old layout, tilts an image pair, and a release restores them and fires
 * the click. The click tells the LibraryFragment which collection was chosen and logs a navigation
 * event and a Firebase event; setCollections only swaps the list reference.
 */
package com.dalnotix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.utils.ViewAnimations;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.EventInfo;

import java.util.List;
import java.util.Locale;

public class CollectionListAdapter extends RecyclerView.Adapter{
    /**
     * Used for the inflater, assets, resources and the application lookup.
     */
    protected Context context;

    /**
     * A raw List; each element is cast to CollectionResult on bind and on click.
     */
    private List collections;
    private LayoutInflater inflater;
    /**
     * Holders read its layout manager to fade the rows other than the touched one.
     */
    private RecyclerView recyclerView;
    private LibraryFragment libraryFragment;
    /**
     * Selects the layout in onCreateViewHolder and the binding branch in onBindViewHolder, and is
     * passed to each holder.
     */
    private boolean useNewLayout;

    public CollectionListAdapter(Context context, List collections, LibraryFragment libraryFragment, RecyclerView recyclerView, boolean useNewLayout){
        this.context = context;
        this.collections = collections;

        inflater = LayoutInflater.from(context);
        this.libraryFragment = libraryFragment;
        this.recyclerView = recyclerView;
        this.useNewLayout = useNewLayout;
    }

    /**
     * The holder is both the click and touch listener of its own item view.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        boolean useNewLayoutItem;

        CollectionView collectionsView;
        TextView titleView;

        AppCompatTextView newTitleText;
        ImageView folderIcon;

        // Typeface for the collection title
        private final Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Source Sans Pro Semibold.ttf");

        CollectionViewHolder(View itemView, boolean newLayout) {

            super(itemView);

            useNewLayoutItem = newLayout;

            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);

            // The new layout has a folder icon and a title, while the old layout has a
            // CollectionView and a title. Only the fields for the chosen layout are set; the
            // others stay null.
            if (newLayout) {
                folderIcon = itemView.findViewById(R.id.collection_folder);
                newTitleText = itemView.findViewById(R.id.collection_title);
            } else {
                collectionsView = itemView.findViewById(R.id.collections_view);
                titleView = itemView.findViewById(R.id.collections_title_text_view);
                titleView.setTypeface(font);

                // set the pivot to the upper-left corner for scaling
                collectionsView.getDisplayTileImageView().setPivotX(0);
                collectionsView.getDisplayTileImageView().setPivotY(0);
            }
        }

        @Override
        public void onClick(View v) {
            // open the chosen collection in the library fragment
            int position = getBindingAdapterPosition();

            // NO_POSITION means the holder is not bound to an adapter position at the moment, so
            // nothing is opened or logged.
            if (position != RecyclerView.NO_POSITION) {

                DalnotixApplication app = DalnotixApplication.get2(context);

                String collectionName = "";
                // The fragment is told the position before it is asked to open the collection with
                // this holder.
                libraryFragment.onCollectionChosen(position);
                libraryFragment.openCollection(this, false);

                if (useNewLayoutItem) {
                    // The logged name is the translated title as displayed, not a stored field.
                    collectionName = newTitleText.getText().toString();
                } else {
                    collectionName = titleView.getText().toString();
                }
                String collectionId = ((CollectionResult) collections.get(position)).s9id;

                // Two separate analytics paths are used: an EventInfo through logEvent and a
                // Firebase event built from the library lookup key.
                app.logEvent(new EventInfo.CollectionNavigation(collectionId, collectionName));

                AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(context.getAssets());
                app.logFirebaseEventWithParams(
                        dataSource.getFirebaseAnalyticsEventWithParams(
                                EventTypes.LIBRARY_EVENT,
                                LibraryEvents.SELECT_COLLECTION.getLookupKey(),
                                collectionName
                        )
                );
            }
        }

        /**
         * Every touch is consumed by returning true, so the view's normal click detection never
         * runs; ACTION_UP therefore calls callOnClick itself. The cast requires the RecyclerView
         * to use a LinearLayoutManager. ACTION_CANCEL restores the other rows to 1.0f without
         * clicking, and other actions, such as moves, are consumed unchanged.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RecyclerView.LayoutManager llm = recyclerView.getLayoutManager();

            int itemPosition = getBindingAdapterPosition();

            if(llm != null && itemPosition != RecyclerView.NO_POSITION) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ViewAnimations.fadeOtherItems(itemPosition, 1.0f, recyclerView, (LinearLayoutManager) llm);
                        if (!useNewLayoutItem) {
                            ViewAnimations.rotatePairForward(collectionsView.getLeftRotatedImageView(), collectionsView.getRightRotatedImageView());
                        }
                        v.callOnClick();
                        return true;

                    case MotionEvent.ACTION_DOWN:
                        ViewAnimations.fadeOtherItems(itemPosition, 0.5f, recyclerView, (LinearLayoutManager) llm);
                        if (!useNewLayoutItem) {
                            ViewAnimations.rotatePairBackward(collectionsView.getLeftRotatedImageView(), collectionsView.getRightRotatedImageView());
                        }
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        ViewAnimations.fadeOtherItems(itemPosition, 1.0f, recyclerView, (LinearLayoutManager) llm);
                        if (!useNewLayoutItem) {
                            ViewAnimations.rotatePairForward(collectionsView.getLeftRotatedImageView(), collectionsView.getRightRotatedImageView());
                        }
                        return true;
                }
            }
            return true;
        }
    }


    /**
     * Renders the drawable at its intrinsic size into a bitmap, which must be positive, because
     * createBitmap rejects zero or negative sizes. It then copies that bitmap and paints a
     * horizontal gradient over it with SRC_IN, so the gradient replaces the colors only where the
     * drawable has pixels and keeps their alpha.
     */
    public static Bitmap applyColorGradient (Drawable drawable, int color) {

        // Convert drawable to bitmap
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(source);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // Now that we have a bitmap, apply the gradient

        int imageWidth = source.getWidth();
        int imageHeight = source.getHeight();

        Bitmap drawingBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas pageCanvas = new Canvas(drawingBitmap);
        Paint paint = new Paint();

        //Draw the image bitmap onto the page
        pageCanvas.drawBitmap(source, 0f, 0f, null);

        // Apply the gradient
        paint.setShader(new LinearGradient(0, 0, imageWidth, 0, scaleColor(color,2f), color, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        pageCanvas.drawRect(0, 0, imageWidth, imageHeight, paint);

        return drawingBitmap;
    }

    /**
     *
     * @param color The ARGB color being scaled.
     * @param value The amount that you want to scale up/down each channel.
     * @return The lightened/darkened color
     */

    public static int scaleColor(int color, float value) {
        // Alpha is kept as it is; each channel is multiplied, rounded and capped at 255. For
        // example, red 200 with value 2 becomes 255, and a value below 1 darkens the color.
        int alpha = Color.alpha(color);
        int r = Math.round((float)Color.red(color) * value);
        int g = Math.round((float)Color.green(color) * value);
        int b = Math.round((float)Color.blue(color) * value);

        return Color.argb(alpha, Math.min(r,255), Math.min(g,255), Math.min(b,255));
    }

    //region Getters
    @Override
    public int getItemCount() {
        return collections.size();
    }
    //endregion

    //region Setters
    public void setCollections(List collections) {
        this.collections = collections;
    }
    //endregion

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates CollectionViewHolder instances.
        final CollectionViewHolder holder = (CollectionViewHolder) viewHolder;

        CollectionResult collection = (CollectionResult) collections.get(position);

        // The lookup uses the language code alone, such as "fr", so region variants share one
        // title. If neither that code nor "en" is present, the title is null.
        String lang = Locale.getDefault().getLanguage();

        String translatedTitle = collection.localizedNames.get(lang);
        if (translatedTitle == null || translatedTitle.isEmpty()) {
            translatedTitle = collection.localizedNames.get("en");   // In case this language doesn't exist, use English
        }

        if (useNewLayout) {

            holder.newTitleText.setText(translatedTitle);

            Drawable solidRect = context.getResources().getDrawable(R.drawable.collection_folder);

            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            // A new tinted bitmap is built on every bind.
            Bitmap bitmap = applyColorGradient(solidRect, Color.parseColor(collection.color));
            BitmapDrawable folder = new BitmapDrawable(context.getResources(), bitmap);
            // Auto-mirroring flips the folder in right-to-left layouts.
            folder.setAutoMirrored(true);
            holder.folderIcon.setImageDrawable(folder);

        } else {

            holder.titleView.setText(translatedTitle);

            Drawable imageDrawable = holder.collectionsView.getDisplayTileImageView().getDrawable();
            // This requires the tile drawable to be a LayerDrawable that has a layer with the id
            // collection_color.
            LayerDrawable id = (LayerDrawable) imageDrawable;
            // mutate gives this layer its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            Drawable layerDrawable = id.findDrawableByLayerId(R.id.collection_color).mutate();
            layerDrawable.setColorFilter(Color.parseColor(collection.color), PorterDuff.Mode.SRC_OVER);

            // Reset the scale to original
            holder.collectionsView.setScaleX(1.0f);
            holder.collectionsView.setScaleY(1.0f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        if (useNewLayout) {
            itemView = inflater.inflate(R.layout.new_collection_list_item, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.collection_list_item, parent, false);
        }

        // The holder gets the same flag, so it looks up the views that the inflated layout
        // actually contains.
        return new CollectionViewHolder(itemView, useNewLayout);
    }
}
