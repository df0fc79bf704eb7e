/*
 * Draws animated scenes onto an Android Canvas: a backdrop bitmap scaled to cover a region, a
 * character bitmap placed by a time-driven pose, and per-scene effects such as drifting sprites,
 * particles and pixel blocks. The two constructors fill the same untyped fields with different
 * objects. The drawing methods cast those fields back, so each instance is used with the methods
 * that match how it was built. updateBounds writes boundsRect, which drawBackdrop then reads.
 * drawComposition first computes the pose from the time, then branches on the scene ordinal to
 * layer sprites, the character and effects inside a stage clip.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.particles.TickStyle;
import common.Offset;
import util.GeneralUtils;

import java.io.Serializable;

public final class SceneRenderer {
    /**
     * Holds SceneAssets in the scene variant and an ScenePainter in the pixel variant. Each
     * method casts it to the type it expects, so calling a scene method on a no-argument instance
     * throws ClassCastException.
     */
    public final Object assets;
    public final Serializable sceneId;
    public final Object paint;
    public final Object painter;
    /**
     * Scratch rectangle shared by drawSprite and drawCharacter; each call overwrites it before
     * drawing.
     */
    public final Object destRect;
    /**
     * Written by updateBounds and read by drawBackdrop, so the backdrop lands wherever the most
     * recent updateBounds call placed it.
     */
    public final Object boundsRect;
    /**
     * Kept across frames: drawComposition updates it only when the stage has positive size, and
     * otherwise draws with the previous values.
     */
    public final Object pose;

    // Pixel-drawing variant: the painter sits in the first slot, the others hold outline point tables.
    public SceneRenderer() {
        assets = new ScenePainter(1);
        sceneId = new int[]{-5, -5, -4, -8, -5, -11, -3, -14, 5, -14, 7, -12, 7, -8, 4, -7, 4, -4, 2, -2, -3, -2, -5, -3};
        paint = new int[]{-4, -5, -3, -8, -4, -11, -2, -13, 5, -13, 6, -11, 6, -9, 3, -8, 3, -4, 2, -3, -3, -3};
        painter = new int[]{1, -8, 4, -7, 3, -6, 1, -4, -1, -4, -2, -5};
        destRect = new int[]{-1, -11, 2, -13, 5, -12, 6, -11, 6, -9, 4, -8, 1, -8};
        boundsRect = new int[]{-5, -19, 5, -19, 5, -15, 7, -14, 7, -13, -6, -13, -6, -14, -4, -15};
        pose = new int[]{-2, -8, 0, -7, -1, -5, -4, -5, -4, -7};
    }

    /**
     * No null checks here; later methods cast and dereference these values when they draw.
     */
    public SceneRenderer(SceneAssets assets, SceneType sceneId) {
        this.assets = assets;
        this.sceneId = sceneId;
        // drawBackdrop changes bitmap filtering on this shared Paint, and that setting stays in
        // effect for later sprite and character draws with it.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        painter = new ScenePainter(0);
        destRect = new RectF();
        boundsRect = new RectF();
        pose = new Pose();
    }

    // Bit 0x20 of defaultsMask resets the angle to 0, bit 0x40 resets the alpha to 255.
    public static void drawSprite(
            SceneRenderer renderer,
            Canvas canvas,
            PropType spriteId,
            float centerX,
            float y,
            float targetWidth,
            float angle,
            int alpha,
            int defaultsMask
    ) {
        if ((defaultsMask & 0x20) != 0) {
            angle = 0f;
        }
        if ((defaultsMask & 0x40) != 0) {
            alpha = 255;
        }
        // A sprite with no bitmap is skipped without drawing anything.
        Bitmap bitmap = (Bitmap) ((SceneAssets) renderer.assets).propBitmaps.get(spriteId);
        if (bitmap == null) return;
        // Keeps the bitmap's aspect ratio: a 200x100 bitmap drawn 50 wide gets height 25.
        float height = bitmap.getHeight() * targetWidth / bitmap.getWidth();
        // Save and restore keep the rotation from leaking into later draws on the same canvas.
        canvas.save();
        // Rotates about (centerX, y), which is the centre of the rectangle set below, so the
        // sprite spins in place.
        canvas.rotate(angle, centerX, y);
        RectF destRect = (RectF) renderer.destRect;
        destRect.set(centerX - targetWidth / 2f, y - height / 2f, centerX + targetWidth / 2f, y + height / 2f);
        Paint paint = (Paint) renderer.paint;
        // Alpha stays on the shared Paint after this call; drawCharacter and drawBackdrop reset it
        // to 255 before they draw.
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, null, destRect, paint);
        canvas.restore();
    }

    /**
     * Computes where the backdrop is drawn so that it covers the given region, optionally pinning
     * a fraction of its height to a character line.
     */
    public void updateBounds(
            float left,
            float top,
            float right,
            float bottom,
            float characterAnchor,
            float characterTop
    ) {
        // The backdrop must be loaded before bounds can be computed; otherwise this throws.
        Bitmap bg = ((SceneAssets) assets).backdrop;
        if (bg == null) {
            throw new IllegalStateException("Required value was null.");
        }
        float width = right - left;
        float height = bottom - top;
        // The larger ratio makes the image cover both dimensions and crop the other. A 1000x500
        // region over a 400x400 bitmap gives max(2.5, 1.25) = 2.5, so the image becomes 1000x1000
        // and dy = 500.
        float scale = Math.max(width / bg.getWidth(), height / bg.getHeight());
        if (characterAnchor != 0f) {
            // With an anchor, the part of the image above the anchor must reach from characterTop
            // up to top, and the part below must reach down to bottom. Scale grows until both
            // hold.
            float anticipated = Math.max((characterTop - top) / (bg.getHeight() * characterAnchor), (bottom - characterTop) / (bg.getHeight() * (1f - characterAnchor)));
            scale = Math.max(scale, anticipated);
        }
        float expandedWidth = bg.getWidth() * scale;
        float expandedHeight = bg.getHeight() * scale;
        // dx and dy are never negative, because scale is at least the cover ratio; they are the
        // overflow to crop.
        float dx = expandedWidth - width;
        float dy = expandedHeight - height;
        float fx;
        float fy;
        int ordinal = ((SceneType) sceneId).ordinal();
        // Per-scene horizontal and vertical crop focus.
        switch (ordinal) {
            case 2:
                fx = .45f;
                break;
            case 3:
                fx = .58f;
                break;
            case 4:
                fx = .53f;
                break;
            case 5:
                fx = .48f;
                break;
            case 8:
                fx = .55f;
                break;
            default:
                fx = .5f;
                break;
        }
        // There is no case 5 here, so scene 5 uses 0.5 vertically when it is laid out without an
        // anchor.
        switch (ordinal) {
            case 2:
                fy = .76f;
                break;
            case 3:
                fy = .56f;
                break;
            case 4:
                fy = .7f;
                break;
            case 8:
                fy = .52f;
                break;
            default:
                fy = .5f;
                break;
        }
        // fx is the share of the horizontal overflow cut from the left. With dx = 200 and fx =
        // 0.45, the image starts 90 left of the region and 110 overflows on the right.
        float actualLeft = left - dx * fx;
        // With an anchor, fy is ignored and the anchor fraction of the scaled height lands on
        // characterTop. Anchor 0.88, scaled height 1000 and characterTop 700 give top = 700 - 880
        // = -180.
        float actualTop = characterAnchor == 0f
                ? top - dy * fy
                : characterTop - bg.getHeight() * scale * characterAnchor;
        ((RectF) boundsRect).set(actualLeft, actualTop, actualLeft + expandedWidth, actualTop + expandedHeight);
    }

    /**
     * Draws into boundsRect, so updateBounds must run first for the current region.
     */
    public void drawBackdrop(Canvas canvas) {
        Paint paint = (Paint) this.paint;
        // Resets the alpha that drawSprite may have lowered on the shared Paint.
        paint.setAlpha(255);
        // The pixel scene turns bitmap filtering off so its pixels stay sharp. The flag persists
        // for the sprite and character draws that follow.
        paint.setFilterBitmap((SceneType) sceneId != SceneType.PIXEL_ADVENTURE);
        Bitmap backdrop = ((SceneAssets) assets).backdrop;
        if (backdrop == null) {
            throw new IllegalStateException("Required value was null.");
        }
        canvas.drawBitmap(backdrop, null, (RectF) boundsRect, paint);
    }

    public void drawComposition(Canvas canvas, long timeMillis, Composition composition) {
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        Bounds character = composition.character;
        // A character with zero width or height means only the backdrop is drawn, and the method
        // returns before any pose or effect work.
        boolean hasCharacter = character.width() > 0f && character.height() > 0f;
        SceneType scene = (SceneType) sceneId;
        boolean hasTrain = scene == SceneType.COASTAL_TRAIN || scene == SceneType.SAKURA_TRAIN;
        Bounds stage = composition.stage;
        float stageLeft = stage.left;
        float stageTop = stage.top;
        float stageRight = stage.right;
        float stageBottom = stage.bottom;
        // The full-canvas backdrop is skipped when all three hold: a character, a train scene, and
        // a stage equal to the whole canvas. In that case any backdrop comes from the per-scene
        // steps below.
        if (!hasCharacter || !hasTrain || !(stageLeft == 0f && stageTop == 0f && stageRight == width && stageBottom == height)) {
            updateBounds(0f, 0f, width, height, 0f, 0f);
            drawBackdrop(canvas);
        }
        if (!hasCharacter) return;
        Pose pose = (Pose) this.pose;
        float stageWidth = stage.width();
        float anchorY = composition.anchorY;
        float characterTop = character.top;
        // Animate the character pose from the composition's own scene cycle.
        if (!(stageWidth <= 0f) && !(stage.height() <= 0f)) {
            // Motion below follows composition.sceneId, while the effect switch further down uses
            // this renderer's sceneId, so the two can differ.
            SceneType id = composition.sceneId;
            long period;
            // Cycle length in milliseconds; ordinal 9 and any unlisted ordinal share 7600.
            switch (id.ordinal()) {
                case 0:
                    period = 5400L;
                    break;
                case 1:
                    period = 3800L;
                    break;
                case 2:
                    period = 4700L;
                    break;
                case 3:
                    period = 4900L;
                    break;
                case 4:
                    period = 5800L;
                    break;
                case 5:
                    period = 4300L;
                    break;
                case 6:
                    period = 6500L;
                    break;
                case 7:
                    period = 5100L;
                    break;
                case 8:
                    period = 9200L;
                    break;
                case 9:
                default:
                    period = 7600L;
                    break;
            }
            // floorMod keeps the phase in 0 to 2π even for negative times. At time 8000 with
            // period 5400, 2600/5400 ≈ 0.481 of a turn, about 3.03 radians.
            float cyclePhase = (float) Math.floorMod(timeMillis, period) / period * 6.2831855F;
            double cycleRadians = cyclePhase;
            float wave = (float) Math.sin(cycleRadians);
            int idOrdinal = id.ordinal();
            float rotation;
            // Tilt in degrees. Ordinals 1, 8 and any unlisted ordinal stay upright. Case 3 swings
            // from -28 to 2 around a lean of -13.
            switch (idOrdinal) {
                case 0:
                    rotation = wave * 7f;
                    break;
                case 2:
                    rotation = wave * -11f;
                    break;
                case 3:
                    rotation = wave * 15f + -13f;
                    break;
                case 4:
                    rotation = wave * 5f;
                    break;
                case 5:
                    rotation = wave * 2f;
                    break;
                case 6:
                    rotation = wave * 6f + -9f;
                    break;
                case 7:
                    rotation = wave * 3f;
                    break;
                case 9:
                    rotation = wave * 2f;
                    break;
                default:
                    rotation = 0f;
                    break;
            }
            Offset offset = composition.offset;
            float offsetX = offset.first.floatValue();
            float offsetY = offset.second.floatValue();
            float charWidth = character.width();
            float charHeight = character.height();
            // Half-extents of the character, widened by the offset pair; an offset of 0 gives half
            // the width and half the height.
            float halfSpanX = (offsetX + 0.5f) * charWidth;
            float halfSpanY = (offsetY + 0.5f) * charHeight;
            double radians = rotation * 0.017453292F;
            // marginX and marginY are the half-extents of the character box after rotation. At 0
            // degrees they equal halfSpanX and halfSpanY; at 90 degrees they swap.
            float marginX = Math.abs((float) Math.sin(radians)) * halfSpanY + Math.abs((float) Math.cos(radians)) * halfSpanX;
            float marginY = Math.abs((float) Math.cos(radians)) * halfSpanY + Math.abs((float) Math.sin(radians)) * halfSpanX;
            float sway;
            // Horizontal sway as a fraction of stage width, using the same sine as the tilt so the
            // two move together.
            switch (idOrdinal) {
                case 0:
                case 3:
                case 6:
                    sway = (float) Math.sin(cycleRadians) * 0.085f;
                    break;
                case 1:
                case 8:
                    sway = (float) Math.sin(cycleRadians) * 0.22f;
                    break;
                case 2:
                    sway = (float) Math.sin(cycleRadians) * 0.14f;
                    break;
                default:
                    sway = (float) Math.sin(cycleRadians) * 0.025f;
                    break;
            }
            float swayX = stageWidth * sway;
            float stageHeight = stage.height();
            float bob;
            float bobScale;
            // Vertical bob per scene. For cases 1 and 2, 1 - cos ranges from 0 to 2 with a
            // negative scale, so the character rises up to 0.17 stage heights. The default triples
            // the frequency with a tiny amplitude.
            switch (idOrdinal) {
                case 0:
                case 3:
                case 6:
                    bob = (float) Math.sin(0.4F + cyclePhase);
                    bobScale = 0.09f;
                    break;
                case 1:
                case 2:
                    bob = 1 - (float) Math.cos(cycleRadians);
                    bobScale = -0.085f;
                    break;
                case 4:
                case 9:
                    bob = (float) Math.sin(cycleRadians);
                    bobScale = 0.055f;
                    break;
                case 5:
                case 7:
                    bob = (float) Math.sin(cycleRadians);
                    bobScale = 0.022f;
                    break;
                case 8:
                default:
                    bob = (float) Math.sin(cyclePhase * 3.0F);
                    bobScale = 0.005f;
                    break;
            }
            // Scaled by stage height, so the bob keeps its proportion at any stage size.
            float bobY = bob * bobScale * stageHeight;
            float targetY;
            // Scene 5 hangs the character from anchorY with only 22% of the bob, and scene 8 from
            // baseY. The others bob around the character's own centre.
            if (idOrdinal == 5) {
                targetY = bobY * 0.22f + (anchorY - charHeight * 0.43f);
            } else if (idOrdinal == 8) {
                targetY = composition.baseY - charHeight * 0.46f + bobY;
            } else {
                targetY = character.height() / 2f + characterTop + bobY;
            }
            // Clamping between the stage edges inset by the rotated margins keeps the turned
            // character box inside the stage.
            pose.x = GeneralUtils.clamp(character.centerX() + swayX, stageLeft + marginX, stageRight - marginX);
            pose.y = GeneralUtils.clamp(targetY, stageTop + marginY, stageBottom - marginY);
            pose.rotation = rotation;
            // The phase is stored so the effects below can stay in step with the character's
            // motion.
            pose.phase = cyclePhase;
        }
        float phase = pose.phase;
        float centerX = pose.x;
        float centerY = pose.y;
        float characterWidth = character.width();
        float characterHeight = character.height();
        // Clips every effect to the stage; the matching restore comes after the switch.
        canvas.save();
        canvas.clipRect(stageLeft, stageTop, stageRight, stageBottom);
        int ordinal = scene.ordinal();
        // Scenes 5 and 8 redraw the backdrop inside the stage, pinned so that 0.88 or 0.471 of its
        // height sits on the anchor or base line.
        if (ordinal == 5) {
            updateBounds(stage.left, stage.top, stage.right, stage.bottom, .88f, composition.anchorY);
            drawBackdrop(canvas);
        } else if (ordinal == 8) {
            updateBounds(stage.left, stage.top, stage.right, stage.bottom, .471f, composition.baseY);
            drawBackdrop(canvas);
        }
        ScenePainter painter = (ScenePainter) this.painter;
        // Branches on this renderer's scene. An ordinal outside 0 to 9 matches no case, so the
        // character is not drawn.
        switch (ordinal) {
            case 0: {
                // This cloud is drawn before the character and passes behind it; the one after the
                // character passes in front.
                drawAnimatedSprite(canvas, PropType.CLOUD, stage, timeMillis, .24f, 11400L, .43f, 150);
                // Mask 96 sets both default bits, so the angle becomes 0 and the alpha of 0
                // becomes 255.
                drawSprite(this, canvas, PropType.CLOUD, characterWidth * .01f + centerX, characterHeight * .46f + centerY, characterWidth * 1.19f, 0f, 0, 96);
                SceneAssets sceneAssets = (SceneAssets) assets;
                // Frames follow their own 5400 ms cycle. 540–669 and 1130–1259 give frame 2,
                // 670–1129 gives frame 1, and anything else gives frame 0. For example, cycle 800
                // selects frame 1.
                long cycle = Math.floorMod(timeMillis, 5400L);
                int frame = 540L <= cycle && cycle < 670L || 1130L <= cycle && cycle < 1260L ? 2
                        : 670L <= cycle && cycle < 1130L ? 1 : 0;
                // subjectFrames must be loaded and hold at least three rectangles.
                Rect[] frames = sceneAssets.frameRects;
                if (frames == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                drawCharacter(canvas, character, pose, frames[frame]);
                drawAnimatedSprite(canvas, PropType.CLOUD, stage, timeMillis, .87f, 6200L, .66f, 215);
                break;
            }
            case 1: {
                // Block size is the character width over 11, truncated, with a minimum of 3: width
                // 88 gives 8.
                float unit = Math.max(3f, (int) (characterWidth / 11f));
                float screenX = stage.width() * .62f + stageLeft;
                // surge stays 0 until sin(phase) passes 0.76, then climbs to 1 at the peak, giving
                // a short pulse once per cycle.
                float surge = Math.max(0f, (float) Math.sin(phase) - .76f) / .24f;
                float groundY = character.bottom;
                // The block top is snapped to the unit grid by truncation. With groundY 500, width
                // 88, unit 8 and surge 0: 500 - 130.24 = 369.76, 369.76 / 8 ≈ 46.2, truncated to
                // 46, giving 368.
                float jumpTop = (int) ((groundY - characterWidth * 1.48f - unit * surge) / unit) * unit;
                Paint paint = painter.paint;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF8D480D);
                float blockLeft = screenX - unit;
                float threeUnits = unit * 3f;
                // Overlapping rectangles are drawn darkest first, so each lighter one shows as an
                // inset.
                canvas.drawRect(blockLeft, jumpTop, screenX + threeUnits, unit * 4f + jumpTop, paint);
                paint.setColor(0xFFF7B62C);
                float twoUnits = unit * 2f;
                canvas.drawRect(blockLeft, jumpTop, screenX + twoUnits, jumpTop + threeUnits, paint);
                paint.setColor(0xFFFFEE76);
                float blockRight = screenX + unit;
                canvas.drawRect(screenX, jumpTop + unit, blockRight, jumpTop + twoUnits, paint);
                if (surge > 0f) {
                    // This alpha lasts only until the next setColor, which carries full alpha in
                    // its top byte.
                    paint.setAlpha((int) (255 * surge));
                    float lift = 4f * surge;
                    // A piece rises from one to five units above the block as surge goes from 0 to
                    // 1.
                    canvas.drawRect(screenX, jumpTop - (2f + lift) * unit, blockRight, jumpTop - (1f + lift) * unit, paint);
                }
                // The ground scrolls left across one two-unit tile per 420 ms cycle.
                float offset = ScenePainter.phaseFraction(timeMillis, 420L) * unit * 2f;
                // The loop runs from -1 to tiles, adding a tile beyond each edge so scrolling
                // never leaves a gap.
                int tiles = (int) (stage.width() / unit / 2f) + 1;
                for (int tile = -1; tile <= tiles; tile++) {
                    float x = tile * unit * 2f + stageLeft - offset;
                    paint.setColor(0xFF92513C);
                    float xRight = x + twoUnits;
                    canvas.drawRect(x, groundY, xRight, groundY + threeUnits, paint);
                    paint.setColor(0xFF65D038);
                    float grassBottom = groundY + unit;
                    canvas.drawRect(x, groundY, xRight, grassBottom, paint);
                    paint.setColor(0xFFB66A4B);
                    canvas.drawRect(x, grassBottom, x + unit, groundY + twoUnits, paint);
                }
                // Flat shadow under the character at ground level.
                painter.fillOval(canvas, centerX, groundY, twoUnits, unit / 3f);
                drawCharacter(canvas, character, pose, null);
                break;
            }
            case 2: {
                float characterCenterX = character.centerX();
                double yarnPhase = phase + .8f;
                // The yarn swings around a point 0.29 stage widths right of the character's
                // centre, slightly ahead of the character's phase.
                float yarnX = ((float) Math.sin(yarnPhase) * .074f + .29f) * stageWidth + characterCenterX;
                float restY = character.height() / 2f + characterTop;
                // |sin 2·phase| makes the yarn bounce twice per character cycle, rising up to 0.18
                // character heights.
                float yarnY = (.31f - Math.abs((float) Math.sin(2 * phase)) * .18f) * characterHeight + restY;
                painter.fillOval(canvas, centerX, character.bottom, characterWidth * .41f, characterHeight * .075f);
                painter.fillOval(canvas, yarnX, character.bottom, characterWidth * .16f, characterHeight * .045f);
                drawCharacter(canvas, character, pose, null);
                // Mask 64 resets only the alpha, so the swing of up to ±75 degrees is kept.
                drawSprite(this, canvas, PropType.YARN, yarnX, yarnY, characterWidth * .42f, (float) Math.sin(yarnPhase) * 75f, 0, 64);
                break;
            }
            case 3: {
                canvas.save();
                // The board tilts with the character through the canvas rotation, because the mask
                // of 96 below zeroes drawSprite's own angle.
                canvas.rotate(pose.rotation, centerX, centerY);
                drawSprite(this, canvas, PropType.BOARD, centerX, .55f * characterHeight + centerY, characterWidth * 1.16f, 0f, 0, 96);
                canvas.restore();
                drawCharacter(canvas, character, pose, null);
                drawAnimatedSprite(canvas, PropType.FOAM, stage, timeMillis, .78f, 2800L, .66f, 130);
                float eddyX = centerX - characterWidth * .22f;
                float eddyY = characterHeight * .53f + centerY;
                Paint paint = painter.paint;
                paint.setStyle(Paint.Style.FILL);
                // Fifteen drops are staggered by 73 ms. The alpha of each follows sin(π·rise),
                // peaking at 155 mid-flight, and is shifted into the top byte over a fixed colour.
                for (int drop = 0; drop < 15; drop++) {
                    float rise = ScenePainter.phaseFraction(drop * 73 + timeMillis, 1100L);
                    double arc = 3.1415927F * rise;
                    paint.setColor((int) (155 * (float) Math.sin(arc)) << 24 | 0xEDFAFF);
                    // Drops drift left by (drop % 5 + 2)/7 of the character width over a rise, and
                    // arc upward by up to 0.3 widths.
                    canvas.drawCircle(eddyX - characterWidth * rise * (drop % 5 + 2) / 7f,
                            eddyY - characterWidth * .3f * (float) Math.sin(arc) * (drop % 3 + 1) / 3f, characterWidth * .011f, paint);
                }
                break;
            }
            case 4: {
                drawAnimatedSprite(canvas, PropType.STEAM, stage, timeMillis, .45f, 9100L, .40f, 112);
                float surfaceY = character.bottom - .065f * characterHeight;
                canvas.save();
                // Clipping at the surface line hides the character's lower part, so the character
                // appears to sit inside the pot.
                canvas.clipRect(stageLeft, stageTop, stageRight, surfaceY);
                drawCharacter(canvas, character, pose, null);
                canvas.restore();
                painter.drawBubbles(canvas, centerX, surfaceY, characterWidth, timeMillis);
                for (int jar = 0; jar < 3; jar++) {
                    // Three items are spaced 2.1 radians apart and circle the character in step
                    // with its phase.
                    double jarPhase = jar * 2.1f + phase;
                    float yuzuX = characterWidth * .58f * (float) Math.sin(jarPhase) + centerX;
                    float yuzuY = ((float) Math.cos(jarPhase) * .075f + .1f) * characterHeight + surfaceY;
                    drawSprite(this, canvas, PropType.YUZU, yuzuX, yuzuY, .19f * characterWidth, (float) Math.sin(jarPhase) * 18f, 0, 64);
                }
                break;
            }
            case 5: {
                float petalSize = Math.min(stage.width(), stage.height()) * .013f;
                Paint paint = painter.paint;
                paint.setStyle(Paint.Style.FILL);
                for (int petal = 0; petal < 18; petal++) {
                    int lane = petal % 3;
                    // The three lanes have periods of 2800, 3180 and 3560 ms, and each petal
                    // starts 189 ms after the previous one.
                    float progress = ScenePainter.phaseFraction(timeMillis + petal * 189, lane * 380 + 2800L);
                    // Progress 0 to 1 moves a petal from one petal-size beyond the right edge to
                    // one beyond the left edge, so petals enter and leave fully hidden.
                    float petalX = stageRight + petalSize - (2 * petalSize + stage.width()) * progress;
                    float stageHeight = stage.height();
                    // Seven rows, from 0.23 to 0.506 of the stage height.
                    float row = petal % 7 * .046f + .23f;
                    float petalY = ((float) Math.sin(8f * progress + petal) * .028f + row) * stageHeight + stageTop;
                    paint.setColor(lane == 0 ? 0xFFFCD5E7 : 0xFFF798C1);
                    canvas.save();
                    canvas.rotate(progress * 95f + petal * 20, petalX, petalY);
                    float halfHeight = .47f * petalSize;
                    canvas.drawOval(petalX - petalSize, petalY - halfHeight, petalX + petalSize, petalY + halfHeight, paint);
                    canvas.restore();
                }
                // A thin translucent bar crosses the stage from right to left every 2100 ms.
                float sweepX = stageRight - ScenePainter.phaseFraction(timeMillis, 2100L) * stage.width();
                paint.setColor(0x65464A73);
                canvas.drawRect(sweepX, stage.height() * .2f + stageTop, petalSize * .65f + sweepX, stage.height() * .49f + stageTop, paint);
                drawCharacter(canvas, character, pose, null);
                canvas.save();
                // The backdrop is redrawn below anchorY, over the character's lower part, using
                // the bounds set earlier for scene 5. The character thus appears behind the lower
                // part of the scene.
                canvas.clipRect(stageLeft, anchorY, stageRight, stageBottom);
                drawBackdrop(canvas);
                canvas.restore();
                break;
            }
            case 6: {
                drawAnimatedSprite(canvas, PropType.CLOUD, stage, timeMillis, .69f, 10300L, .64f, 116);
                Paint paint = painter.paint;
                paint.setStyle(Paint.Style.STROKE);
                canvas.save();
                canvas.rotate(-21f, centerX, centerY);
                for (int ring = 0; ring < 3; ring++) {
                    float ringIndex = ring;
                    float ringRadius = (.032f * ringIndex + .46f) * characterWidth;
                    paint.setStrokeWidth(Math.max(1f, characterWidth * .004f));
                    // Ring alpha is 45 ± 28 (17 to 73) and differs per ring through the added ring
                    // index.
                    paint.setColor((int) (28 * (float) Math.sin(ringIndex + phase) + 45) << 24 | 0xEFBFFF);
                    float halfHeight = .15f * characterHeight;
                    canvas.drawOval(centerX - ringRadius, centerY - halfHeight, ringRadius + centerX, halfHeight + centerY, paint);
                }
                canvas.restore();
                drawCharacter(canvas, character, pose, null);
                // Mask 64 keeps the tilt, which wobbles twice per cycle up to ±6 degrees.
                drawSprite(this, canvas, PropType.MAGE, .04f * characterWidth + centerX, centerY - ((float) Math.sin(phase) * .015f + .3f) * characterHeight,
                        characterWidth * .43f, -6f * (float) Math.sin(phase * 2), 0, 64);
                break;
            }
            case 7: {
                float platformY = .49f * characterHeight + centerY;
                painter.fillOval(canvas, centerX, platformY, characterWidth * .32f, characterHeight * .06f);
                drawCharacter(canvas, character, pose, null);
                Paint paint = painter.paint;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(1f, stage.width() * .003f));
                for (int streak = 0; streak < 59; streak++) {
                    int lane = streak % 4;
                    // Four lanes have periods from 520 to 850 ms, and each streak starts 283 ms
                    // after the previous one.
                    float progress = ScenePainter.phaseFraction(timeMillis + streak * 283, lane * 110 + 520L);
                    // streak * 37 % 113 scatters the starting columns; streak 4 gives 148 % 113 =
                    // 35, about 0.31 of the width.
                    float x = (.17f * progress + streak * 37 % 113 / 113f) * stageWidth + stageLeft;
                    // y runs from -0.12 to 1.08 of the stage height, so streaks start and end
                    // outside the clip.
                    float y = (progress * 1.2f - .12f) * stage.height() + stageTop;
                    paint.setColor(lane == 0 ? 0xAAD8F4FF : 0x556EBEFF);
                    canvas.drawLine(x, y, stage.width() * .017f + x, stage.height() * .053f + y, paint);
                }
                painter.drawBubbles(canvas, centerX, platformY, characterWidth * .81f, timeMillis);
                break;
            }
            case 8:
                // The character is drawn first, so the foam and waves cover it.
                drawCharacter(canvas, character, pose, null);
                drawAnimatedSprite(canvas, PropType.FOAM, stage, timeMillis, .84f, 3700L, .65f, 110);
                painter.drawWaves(canvas, stage, timeMillis, .25f, false);
                break;
            case 9: {
                drawAnimatedSprite(canvas, PropType.CLOUD, stage, timeMillis, .35f, 14600L, .46f, 132);
                drawCharacter(canvas, character, pose, null);
                float smokeX = .34f * characterWidth + centerX;
                float smokeY = .31f * characterHeight + centerY;
                Paint paint = painter.paint;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(1f, characterWidth * .004f));
                for (int stroke = 0; stroke < 9; stroke++) {
                    // Nine smoke strokes are staggered by 92 ms each. Their alpha follows
                    // sin(π·rise), peaking at 125.
                    float rise = ScenePainter.phaseFraction(timeMillis + stroke * 92, 800L);
                    float sx = (stroke % 4 * .011f - .027f) * characterWidth + smokeX;
                    float sy = (.37f * rise - .2f) * characterHeight + smokeY;
                    paint.setColor((int) (125 * (float) Math.sin(rise * 3.1415927F)) << 24 | 0xE6FFFF);
                    canvas.drawLine(sx, sy, .006f * characterWidth + sx, .06f * characterHeight + sy, paint);
                }
                drawAnimatedSprite(canvas, PropType.MIST, stage, timeMillis, .83f, 6700L, .58f, 140);
                painter.drawWaves(canvas, stage, timeMillis, .36f, true);
                break;
            }
        }
        // Restores the stage clip saved before the switch.
        canvas.restore();
    }

    /**
     * Moves a sprite left to right once per period at a fixed height, starting half its width
     * before the left edge and ending half its width past the right edge. A 1000-wide stage with
     * widthFraction 0.43 gives a sprite 430 wide that travels 1430 from left − 215.
     */
    public void drawAnimatedSprite(
            Canvas canvas,
            PropType spriteId,
            Bounds bounds,
            long timeMillis,
            float stageFraction,
            long periodMillis,
            float widthFraction,
            int opacity
    ) {
        float width = bounds.width() * widthFraction;
        float startX = bounds.left - width / 2f;
        float travel = bounds.width() + width;
        float x = (float) Math.floorMod(timeMillis, periodMillis) / periodMillis * travel + startX;
        float y = bounds.height() * stageFraction + bounds.top;
        // Mask 32 resets only the angle, so opacity is used as the alpha.
        drawSprite(this, canvas, spriteId, x, y, width, 0f, opacity, 32);
    }

    /**
     * The size comes from bounds and the position and tilt from pose; a null subjectRect draws the
     * whole bitmap.
     */
    public void drawCharacter(
            Canvas canvas,
            Bounds bounds,
            Pose pose,
            Rect subjectRect
    ) {
        Bitmap subject = ((SceneAssets) assets).subject;
        if (subject == null) {
            throw new IllegalStateException("Required value was null.");
        }
        float x = pose.x;
        float y = pose.y;
        float width = bounds.width();
        float height = bounds.height();
        canvas.save();
        canvas.rotate(pose.rotation, x, y);
        RectF destRect = (RectF) this.destRect;
        destRect.set(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
        Paint paint = (Paint) this.paint;
        // Full alpha undoes any lower value drawSprite left on the shared Paint.
        paint.setAlpha(0xFF);
        canvas.drawBitmap(subject, subjectRect, destRect, paint);
        canvas.restore();
    }

    // Pixel drawing goes through the painter held by the no-argument variant.
    public void drawPath(Canvas canvas, TickStyle tick, int x0, int y0, int color) {
        int x1 = kotlin.math.MathKt.roundToInt(tick.targetX);
        // The line ends one pixel above the rounded target.
        int y1 = kotlin.math.MathKt.roundToInt(tick.targetY) - 1;
        // The midpoint is shifted left by bend, so the path is drawn as two straight segments with
        // a kink.
        int midX = kotlin.math.MathKt.roundToInt(((x0 + x1) / 2.0) - tick.bend);
        int midY = kotlin.math.MathKt.roundToInt(((y0 + y1) / 2.0));
        drawPixelLine(canvas, x0, y0, midX, midY, color);
        drawPixelLine(canvas, midX, midY, x1, y1, color);
        ((ScenePainter) assets).fillRect(canvas, 0xFF231C32, x1 - 1, y1, 3, 1);
        ((ScenePainter) assets).fillRect(canvas, color, x1, y1, 2, 1);
    }

    public void drawPixelLine(Canvas canvas, int x0, int y0, int x1, int y1, int color) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        // Steps follow the longer axis, so each step moves at most one pixel on either axis. The
        // minimum of 1 avoids division by zero when both ends coincide; from (0,0) to (3,1) the
        // length is 3 and four pixels are filled, ends included.
        int length = Math.max(Math.abs(dx), Math.max(Math.abs(dy), 1));
        for (int step = 0; step <= length; step++) {
            int x = kotlin.math.MathKt.roundToInt(dx * (double) step / length + x0);
            int y = kotlin.math.MathKt.roundToInt(dy * (double) step / length + y0);
            ((ScenePainter) assets).fillRect(canvas, color, x, y, 1, 1);
        }
    }
}
