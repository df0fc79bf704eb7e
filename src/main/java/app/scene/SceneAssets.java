/*
 * Loads one scene's bitmaps from the app assets in the constructor and exposes them as final
 * fields. It picks the scene's prop list, crops the backdrop from a shared grid image, and crops
 * or loads the subject. It then checks for a three-frame goose strip and cuts each prop from the
 * prop sheet into propBitmaps. An asset that cannot be opened or decoded leaves its field null or
 * its map entry absent, and ready records whether the scene has everything it needs.
 */
package app.scene;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The baked gallery artwork for one scene, loaded from
 * {@code assets/gallery/}: a {@link #backdrop}, a {@link #subject} and
 * the scene's {@link PropType props}.
 *
 * <p>Asset layout, per scene ordinal I:
 * <ul>
 *   <li>{@code backdrops.png} - a 3x3 grid; backdrop I is the cell
 *       {column I%3, row I/3}. {@link SceneType#FLOATING_ISLANDS} uses
 *       {@code islands.png} instead.
 *   <li>{@code subjects.png} - subject I sits in
 *       {@link #SUBJECT_SLOTS}{@code [I - 1]}; subject 0 is loaded from
 *       {@code goose_wave.png} and subject 5 from {@code sakura.png}.
 *   <li>{@code props.png} - the prop sprites, cut from fixed rects or
 *       from a 3x3 grid.
 * </ul>
 * {@link #ready} records whether everything the scene needs was loaded.
 */
public final class SceneAssets {

    /**
     * Null when the backdrop image could not be loaded.
     */
    public final Bitmap backdrop;

    /**
     * Null when the subject image could not be loaded.
     */
    public final Bitmap subject;

    /**
     * Crops of the three square frames of a 3:1 goose subject strip, or
     * {@code null} when the subject is a single sprite.
     */
    public final Rect[] frameRects;

    /**
     * The subject's aspect ratio (width / height), or 1 for a
     * multi-frame or missing subject.
     */
    public final float subjectAspect;

    /**
     * Maps each cropped PropType to its bitmap in propTypes order; props get no entry when the
     * prop sheet fails to load.
     */
    public final LinkedHashMap propBitmaps;

    public final List propTypes;

    /**
     * True only when backdrop and subject exist, every listed prop has a bitmap and, for
     * GOOSE_CLOUD, the frame strip was found.
     */
    public final boolean ready;

    /**
     * These are pixel rects on the full-resolution subjects sheet, and slot i holds the subject of
     * scene ordinal i + 1. They line up only because that sheet is decoded with sample size 1.
     */
    public static final Rect[] SUBJECT_SLOTS;

    static {
        Rect[] slots = new Rect[9];
        slots[0] = new Rect(37, 18, 351, 344);
        slots[1] = new Rect(409, 57, 814, 328);
        slots[2] = new Rect(850, 54, 1236, 329);
        slots[3] = new Rect(14, 361, 382, 731);
        slots[4] = new Rect(397, 370, 787, 729);
        slots[5] = new Rect(795, 382, 1260, 726);
        slots[6] = new Rect(39, 738, 317, 1228);
        slots[7] = new Rect(336, 849, 811, 1116);
        slots[8] = new Rect(810, 739, 1259, 1202);
        SUBJECT_SLOTS = slots;
    }

    public SceneAssets(AssetManager assets, SceneType id) {
        List props;
        Bitmap backdropBitmap;
        Bitmap subjectBitmap;
        float aspect;
        Intrinsics.checkNotNullParameter(assets, "assets");
        Intrinsics.checkNotNullParameter(id, "id");
        // The map is created before any loading, so it exists even when the prop sheet fails.
        this.propBitmaps = new LinkedHashMap();
        // The order of each list sets the insertion order of propBitmaps; SHIBA_SURF (ordinal 3),
        // for example, gets BOARD and then FOAM.
        switch (id.ordinal()) {
            case 0:
                props = kotlin.collections.CollectionsKt.listOf(PropType.CLOUD);
                break;
            case 1:
                props = kotlin.collections.CollectionsKt.emptyList();
                break;
            case 2:
                props = kotlin.collections.CollectionsKt.listOf(PropType.YARN);
                break;
            case 3:
                props = kotlin.collections.CollectionsKt.listOf(new PropType[]{PropType.BOARD, PropType.FOAM});
                break;
            case 4:
                props = kotlin.collections.CollectionsKt.listOf(new PropType[]{PropType.YUZU, PropType.STEAM});
                break;
            case 5:
                props = kotlin.collections.CollectionsKt.emptyList();
                break;
            case 6:
                props = kotlin.collections.CollectionsKt.listOf(new PropType[]{PropType.MAGE, PropType.CLOUD});
                break;
            case 7:
            default:
                props = kotlin.collections.CollectionsKt.emptyList();
                break;
            case 8:
                props = kotlin.collections.CollectionsKt.listOf(PropType.FOAM);
                break;
            case 9:
                props = kotlin.collections.CollectionsKt.listOf(new PropType[]{PropType.CLOUD, PropType.MIST});
                break;
        }
        this.propTypes = props;
        // Ordinals 0 to 8 fill the nine cells of the backdrop grid, so the tenth scene uses its
        // own image.
        if (id == SceneType.FLOATING_ISLANDS) {
            backdropBitmap = loadBitmap(assets, "gallery/islands.png", 1);
        } else {
            Bitmap grid = loadBitmap(assets, "gallery/backdrops.png", 1);
            if (grid != null) {
                // Cells are inset by 2 pixels; in a 1200x900 grid, ordinal 4 gets 402,302 to
                // 798,598.
                Rect gridCell = gridCell(grid, id.ordinal(), 2);
                Bitmap cropped = cropBitmap(grid, gridCell);
                // createBitmap can return its source when the crop covers all of it, and recycling
                // the grid in that case would destroy the backdrop.
                if (cropped != grid) {
                    grid.recycle();
                }
                backdropBitmap = cropped;
            } else {
                backdropBitmap = null;
            }
        }
        this.backdrop = backdropBitmap;
        switch (id.ordinal()) {
            case 0:
                // Sample size 2 halves each decoded dimension, so the later strip-shape check sees
                // the reduced bitmap.
                subjectBitmap = loadBitmap(assets, "gallery/goose_wave.png", 2);
                break;
            case 5:
                subjectBitmap = loadBitmap(assets, "gallery/sakura.png", 2);
                break;
            default:
                Bitmap sheet = loadBitmap(assets, "gallery/subjects.png", 1);
                if (sheet != null) {
                    // Ordinal 0 is handled above, so index is never negative; KITTEN_YARN (ordinal
                    // 2) uses slot 1.
                    int index = id.ordinal() - 1;
                    Rect rect = SUBJECT_SLOTS[index];
                    subjectBitmap = cropBitmap(sheet, rect);
                    if (subjectBitmap != sheet) {
                        sheet.recycle();
                    }
                } else {
                    subjectBitmap = null;
                }
                break;
        }
        this.subject = subjectBitmap;
        Rect[] frames = null;
        // A strip exactly three times as wide as it is tall is split into three square frames; at
        // height 200 and width 600 they span x 0..200, 200..400 and 400..600.
        if (id == SceneType.GOOSE_CLOUD && this.subject != null && this.subject.getWidth() == this.subject.getHeight() * 3) {
            frames = new Rect[3];
            for (int index = 0; index < 3; index++) {
                int left = this.subject.getHeight() * index;
                frames[index] = new Rect(left, 0, this.subject.getHeight() * (index + 1), this.subject.getHeight());
            }
        }
        this.frameRects = frames;
        // A frame strip reports aspect 1 because its frames are square; a 400x200 single sprite
        // gives 2.0.
        if (this.frameRects != null || this.subject == null) {
            aspect = 1.0f;
        } else {
            aspect = (float) this.subject.getWidth() / this.subject.getHeight();
        }
        this.subjectAspect = aspect;
        if (!this.propTypes.isEmpty()) {
            Bitmap sheet = loadBitmap(assets, "gallery/props.png", 1);
            if (sheet != null) {
                Iterator iterator = this.propTypes.iterator();
                while (iterator.hasNext()) {
                    PropType prop = (PropType) iterator.next();
                    Rect rect;
                    // Prop ordinals 0, 3 and 4 use fixed pixel rects on the full-resolution sheet,
                    // and the others take cell gridIndex of a 3x3 grid inset by 3 pixels.
                    switch (prop.ordinal()) {
                        case 0:
                            rect = new Rect(0, 0, 562, 330);
                            break;
                        case 3:
                            rect = new Rect(7, 459, 496, 580);
                            break;
                        case 4:
                            rect = new Rect(464, 315, 982, 683);
                            break;
                        default:
                            rect = gridCell(sheet, prop.gridIndex, 3);
                            break;
                    }
                    this.propBitmaps.put(prop, cropBitmap(sheet, rect));
                }
                sheet.recycle();
            }
        }
        boolean loaded;
        if (this.backdrop != null && this.subject != null) {
            Iterable iterable = this.propTypes;
            Map map = this.propBitmaps;
            loaded = true;
            check: {
                // The labelled block leaves loaded true when the list is empty or the iterator
                // runs out; the first prop without a map entry ends the loop and falls through to
                // false.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    Iterator it = iterable.iterator();
                    do {
                        if (!it.hasNext()) {
                            break check;
                        }
                    } while (map.containsKey(it.next()));
                    loaded = false;
                }
            }
        } else {
            loaded = false;
        }
        // GOOSE_CLOUD also needs its frame strip, so a goose image of any other shape leaves the
        // scene not ready.
        this.ready = loaded && (id != SceneType.GOOSE_CLOUD || this.frameRects != null);
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        // The rect must lie inside the bitmap, or createBitmap throws IllegalArgumentException.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        Intrinsics.checkNotNullExpressionValue(cropped, "createBitmap(...)");
        return cropped;
    }

    /** Decodes an asset image, or returns {@code null} if it cannot be read. */
    public static Bitmap loadBitmap(AssetManager assets, String path, int sampleSize) {
        try {
            // A missing asset makes open throw IOException, which returns null; data that cannot
            // be decoded makes decodeStream return null.
            InputStream input = assets.open(path);
            Bitmap decoded;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize shrinks each decoded dimension by sampleSize, so 1 keeps full size.
                options.inSampleSize = sampleSize;
                decoded = BitmapFactory.decodeStream(input, null, options);
            } catch (Throwable t) {
                kotlin.io.CloseableKt.closeFinally(input, t);
                throw t;
            }
            kotlin.io.CloseableKt.closeFinally(input, null);
            return decoded;
        } catch (IOException e) {
            return null;
        }
    }

    /** The cell {@code index} of a 3x3 grid over the bitmap, inset by {@code pad}. */
    public static Rect gridCell(Bitmap bitmap, int index, int pad) {
        int col = index % 3;
        int row = index / 3;
        // Each edge multiplies before dividing and floors, so cells still tile a bitmap whose size
        // is not divisible by 3, and pad pulls every side inward.
        return new Rect(col * bitmap.getWidth() / 3 + pad, row * bitmap.getHeight() / 3 + pad, ((col + 1) * bitmap.getWidth()) / 3 - pad, ((row + 1) * bitmap.getHeight()) / 3 - pad);
    }
}
