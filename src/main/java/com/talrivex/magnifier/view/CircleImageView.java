package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrivex.magnifier.R;

/**
 * An ImageView that shows its image cropped to the largest circle that fits (centre crop), with
 * an optional ring around it (head portraits). Layout attributes: civ_border_width,
 * civ_border_color, civ_border_overlay (the ring is drawn over the image's edge instead of around
 * it) and civ_fill_color (painted behind the image).
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    private int mBorderColor = Color.BLACK;
    private int mBorderWidth;
    private boolean mBorderOverlay;
    private int mFillColor = Color.TRANSPARENT;

    /** The drawable that mBitmap was made from, so it is made again only when the image changes. */
    private Drawable mBitmapSource;
    private Bitmap mBitmap;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    public void setBorderColor(int borderColor) {
        // Redrawing is enough, since the colour does not change the view's size.
        mBorderColor = borderColor;
        invalidate();
    }

    /**
     * @param borderWidth the ring's width in pixels; 0 draws no ring
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle fits the smaller content side: 100 x 80 of content gives a radius of 40.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        // Nothing is drawn before layout, or when the padding leaves no content.
        if (radius <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        // Without overlay the image shrinks by the ring's width so the ring surrounds it: a radius
        // of 40 and a width of 4 leave 36.
        float imageRadius = mBorderOverlay ? radius : radius - mBorderWidth;

        // The fill is drawn before the image, so it shows through the image's transparent parts.
        if (mFillColor != Color.TRANSPARENT) {
            mFillPaint.setColor(mFillColor);
            canvas.drawCircle(centerX, centerY, imageRadius, mFillPaint);
        }
        Bitmap bitmap = getBitmap();
        // A ring as wide as the radius or wider leaves no room for the image.
        if (bitmap != null && imageRadius > 0) {
            // Centre crop: the bitmap's shorter side spans the circle's diameter.
            float scale = 2 * imageRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
                    centerY - bitmap.getHeight() * scale / 2f);
            // CLAMP only repeats edge pixels, and the circle never reaches them because the
            // shorter side spans the whole diameter.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(centerX, centerY, imageRadius, mBitmapPaint);
        }
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so a radius of radius - width / 2 keeps the ring
            // inside the view: 40 and 4 draw at 38, covering 36 to 40.
            canvas.drawCircle(centerX, centerY, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    /**
     * The current image as a bitmap: a bitmap drawable's own, any other drawable drawn into one at
     * its size (the view's size when it has none); null without an image.
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable's own bitmap is used directly and is not cached here.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The image is rendered again only when a different drawable is set. A drawable that
        // changes its content in place keeps its old bitmap.
        if (drawable != mBitmapSource || mBitmap == null) {
            // Reached only from onDraw after radius > 0, so the view's size used for a drawable
            // without an intrinsic size is never zero here.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            mBitmapSource = drawable;
        }
        return mBitmap;
    }
}
