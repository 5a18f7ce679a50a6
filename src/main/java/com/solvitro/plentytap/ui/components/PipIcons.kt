/*
 * Builds a fixed set of line icons as Compose ImageVectors and exposes them by string key. Each
 * icon property passes a lambda to stroked, which runs it against a fresh PathBuilder and wraps
 * the resulting nodes in a 24-unit viewport with one round-capped stroke. The helpers circle,
 * starPoints and rays append subpaths to the same builder, so one icon can mix hand-written
 * commands with generated shapes. byKey maps keys to these properties, and get looks a key up,
 * returning null for "dot" or for unknown keys; byKey must stay declared after the icon
 * properties, because object properties initialize top to bottom.
 */
package com.solvitro.plentytap.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * The pip icon set — single-weight rounded line glyphs at 24 dp. Every glyph is
 * drawn black with one stroke weight (1.8 on a 24 viewport) and round caps and joins.
 */
object PipIcons {

    /**
     * A radius of 7 around the viewport centre spans 5 to 19 on both axes.
     */
    val Ring: ImageVector = stroked("ring") { circle(it, 12f, 12f, 7f) }

    /**
     * An open polyline with no close, so the round caps finish both ends.
     */
    val Check: ImageVector = stroked("check") {
        it.moveTo(5.2f, 12.6f); it.lineTo(10.0f, 17.4f); it.lineTo(18.8f, 6.8f)
    }

    /**
     * Five points alternate between outer radius 8.6 and inner radius 3.9; the centre sits at y
     * 12.2, putting the top point at 12.2 − 8.6 = 3.6.
     */
    val Star: ImageVector = stroked("star") { starPoints(it, 12f, 12.2f, 8.6f, 3.9f, 5) }

    val Heart: ImageVector = stroked("heart") {
        it.moveTo(12.0f, 19.8f)
        it.curveToRelative(-4.6f, -3.4f, -7.6f, -6.1f, -7.6f, -9.4f)
        // Starting from the bottom tip (12, 19.8), the first curve ends at (4.4, 10.4); the two
        // radius-3.9 arcs each move 7.6 across, through (12, 9.5) to (19.6, 10.4), forming the
        // lobes, and the last curve returns to the tip.
        it.arcToRelative(3.9f, 3.9f, 0f, false, true, 7.6f, -0.9f)
        it.arcToRelative(3.9f, 3.9f, 0f, false, true, 7.6f, 0.9f)
        it.curveToRelative(0f, 3.3f, -3.0f, 6.0f, -7.6f, 9.4f)
        it.close()
    }

    /**
     * The cup is one closed subpath with radius-2 bottom corners; the handle, from x 13.8 out and
     * back via a radius-3.2 half circle spanning 6.4 vertically, and the two steam strokes stay
     * open.
     */
    val Coffee: ImageVector = stroked("coffee") {
        it.moveTo(6.0f, 8.8f); it.horizontalLineTo(13.8f)
        it.verticalLineTo(16.8f)
        it.arcToRelative(2.0f, 2.0f, 0f, false, true, -2.0f, 2.0f); it.horizontalLineTo(8.0f)
        it.arcToRelative(2.0f, 2.0f, 0f, false, true, -2.0f, -2.0f); it.close()
        it.moveTo(13.8f, 10.0f); it.horizontalLineTo(14.4f)
        it.arcToRelative(3.2f, 3.2f, 0f, false, true, 0f, 6.4f); it.horizontalLineTo(13.8f)
        // steam
        it.moveTo(8.0f, 4.8f); it.verticalLineToRelative(2.0f)
        it.moveTo(11.8f, 4.8f); it.verticalLineToRelative(2.0f)
    }

    /**
     * The second subpath is a separate horizontal stroke inside the tapered outline, not part of
     * it.
     */
    val Glass: ImageVector = stroked("glass") {
        it.moveTo(6.6f, 4.4f); it.horizontalLineTo(17.4f); it.lineTo(15.8f, 20.2f)
        it.horizontalLineTo(8.2f); it.close()
        it.moveTo(7.4f, 10.4f); it.horizontalLineTo(16.6f)
    }

    val Drop: ImageVector = stroked("drop") {
        it.moveTo(12.0f, 3.2f)
        it.curveToRelative(3.4f, 4.0f, 5.4f, 6.7f, 5.4f, 9.3f)
        it.arcToRelative(5.4f, 5.4f, 0f, false, true, -10.8f, 0f)
        it.curveToRelative(0f, -2.6f, 2.0f, -5.3f, 5.4f, -9.3f); it.close()
    }

    val Flame: ImageVector = stroked("flame") {
        it.moveTo(12.0f, 2.8f)
        it.curveToRelative(3.6f, 4.4f, 5.4f, 7.1f, 5.4f, 9.6f)
        it.arcToRelative(5.4f, 5.4f, 0f, false, true, -10.8f, 0f)
        it.curveToRelative(0f, -2.5f, 1.8f, -5.2f, 5.4f, -9.6f); it.close()
        it.moveTo(12.0f, 11.2f)
        it.curveToRelative(1.2f, 1.5f, 1.8f, 2.4f, 1.8f, 3.3f)
        it.arcToRelative(1.8f, 1.8f, 0f, false, true, -3.6f, 0f)
        it.curveToRelative(0f, -0.9f, 0.6f, -1.8f, 1.8f, -3.3f); it.close()
    }

    val Leaf: ImageVector = stroked("leaf") {
        it.moveTo(4.6f, 19.4f)
        // Two cubic curves mirror each other about the diagonal between (4.6, 19.4) and (19.4,
        // 4.6); the final line back from the corner is a separate open stroke.
        it.curveTo(4.6f, 11.0f, 11.0f, 4.6f, 19.4f, 4.6f)
        it.curveTo(19.4f, 13.0f, 13.0f, 19.4f, 4.6f, 19.4f); it.close()
        it.moveTo(4.6f, 19.4f); it.lineTo(12.6f, 11.4f)
    }

    /**
     * The 4.2 disc and rays running from 6.6 to 9.4 leave a 2.4 gap between them.
     */
    val Sun: ImageVector = stroked("sun") { circle(it, 12f, 12f, 4.2f); rays(it, 12f, 12f, 6.6f, 9.4f, 8) }

    val Moon: ImageVector = stroked("moon") {
        it.moveTo(20.0f, 14.6f)
        // The large-arc, sweep-true arc of radius 8.5 runs from (20, 14.6) to (9.4, 4.0); the
        // smaller radius-7.6 arc with sweep false returns to the start and bends inward, cutting
        // out the crescent.
        it.arcToRelative(8.5f, 8.5f, 0f, true, true, -10.6f, -10.6f)
        it.arcToRelative(7.6f, 7.6f, 0f, false, false, 10.6f, 10.6f); it.close()
    }

    val Bolt: ImageVector = stroked("bolt") {
        it.moveTo(13.6f, 2.8f); it.lineTo(6.0f, 13.2f); it.lineTo(11.0f, 13.2f)
        it.lineTo(9.6f, 21.2f); it.lineTo(18.0f, 10.8f); it.lineTo(13.0f, 10.8f); it.close()
    }

    val Bell: ImageVector = stroked("bell") {
        it.moveTo(6.2f, 16.4f)
        it.curveToRelative(1.3f, -1.5f, 1.3f, -2.7f, 1.3f, -5.5f)
        it.curveToRelative(0f, -3.2f, 1.9f, -5.7f, 4.5f, -5.7f)
        it.curveToRelative(2.6f, 0f, 4.5f, 2.5f, 4.5f, 5.7f)
        it.curveToRelative(0f, 2.8f, 0f, 4.0f, 1.3f, 5.5f); it.close()
        it.moveTo(12.0f, 2.6f); it.verticalLineTo(5.2f)
        // With a radius of 2 and a chord of 4 from x 10 to 14, this arc is an exact half circle
        // below the bell.
        it.moveTo(10.0f, 19.6f); it.arcToRelative(2.0f, 2.0f, 0f, false, false, 4.0f, 0f)
    }

    val Clock: ImageVector = stroked("clock") {
        circle(it, 12f, 12f, 8.4f)
        // The hands form one open polyline from (12, 7.2) down to the centre and out to (15.4,
        // 14.2).
        it.moveTo(12.0f, 7.2f); it.verticalLineTo(12.2f); it.lineTo(15.4f, 14.2f)
    }

    val Book: ImageVector = stroked("book") {
        it.moveTo(4.0f, 5.0f); it.horizontalLineTo(10.0f)
        it.arcToRelative(2.0f, 2.0f, 0f, false, true, 2.0f, 2.0f); it.verticalLineTo(19.4f)
        // Traced from (4, 5), the left page curves into the spine at (12, 7), runs down to 19.4,
        // curves back out to (10, 17.4) and closes; the right page mirrors it about x 12 with the
        // arc sweeps flipped.
        it.arcToRelative(2.0f, 2.0f, 0f, false, false, -2.0f, -2.0f); it.horizontalLineTo(4.0f); it.close()
        it.moveTo(20.0f, 5.0f); it.horizontalLineTo(14.0f)
        it.arcToRelative(2.0f, 2.0f, 0f, false, false, -2.0f, 2.0f); it.verticalLineTo(19.4f)
        it.arcToRelative(2.0f, 2.0f, 0f, false, true, 2.0f, -2.0f); it.horizontalLineTo(20.0f); it.close()
    }

    val Dumbbell: ImageVector = stroked("dumbbell") {
        // Five separate strokes: two short outer plates, two taller inner plates and the bar
        // between x 6.6 and 17.4.
        it.moveTo(3.4f, 9.6f); it.verticalLineTo(14.4f)
        it.moveTo(6.6f, 7.4f); it.verticalLineTo(16.6f)
        it.moveTo(17.4f, 7.4f); it.verticalLineTo(16.6f)
        it.moveTo(20.6f, 9.6f); it.verticalLineTo(14.4f)
        it.moveTo(6.6f, 12.0f); it.horizontalLineTo(17.4f)
    }

    val Cart: ImageVector = stroked("cart") {
        it.moveTo(2.8f, 4.4f); it.horizontalLineTo(5.4f)
        // The body is left open, ending at (6.2, 7.8) instead of closing back to the handle at
        // (2.8, 4.4).
        it.lineTo(7.9f, 15.2f); it.horizontalLineTo(18.4f); it.lineTo(20.4f, 7.8f)
        it.horizontalLineTo(6.2f)
        // wheels
        circle(it, 9.8f, 18.8f, 0.9f)
        circle(it, 17.2f, 18.8f, 0.9f)
    }

    val Card: ImageVector = stroked("card") {
        it.moveTo(2.8f, 6.2f); it.horizontalLineTo(21.2f); it.verticalLineTo(17.8f)
        it.horizontalLineTo(2.8f); it.close()
        it.moveTo(2.8f, 10.2f); it.horizontalLineTo(21.2f)
        it.moveTo(6.0f, 14.4f); it.horizontalLineTo(10.4f)
    }

    val Gift: ImageVector = stroked("gift") {
        it.moveTo(2.8f, 6.6f); it.horizontalLineTo(21.2f); it.verticalLineTo(11.4f)
        it.horizontalLineTo(2.8f); it.close()
        it.moveTo(4.2f, 11.4f); it.horizontalLineTo(19.8f); it.verticalLineTo(20.6f)
        it.horizontalLineTo(4.2f); it.close()
        it.moveTo(12.0f, 6.6f); it.verticalLineTo(20.6f)
        // ribbon bows
        it.moveTo(12.0f, 6.6f)
        // Each bow is a loop that starts and closes at the ribbon knot (12, 6.6); the right bow is
        // the same loop with its x offsets negated.
        it.curveToRelative(-1.2f, -2.8f, -5.0f, -3.6f, -5.0f, -1.2f); it.curveToRelative(0f, 1.5f, 2.6f, 1.2f, 5.0f, 1.2f); it.close()
        it.moveTo(12.0f, 6.6f)
        it.curveToRelative(1.2f, -2.8f, 5.0f, -3.6f, 5.0f, -1.2f); it.curveToRelative(0f, 1.5f, -2.6f, 1.2f, -5.0f, 1.2f); it.close()
    }

    val Ticket: ImageVector = stroked("ticket") {
        it.moveTo(3.4f, 7.6f); it.horizontalLineTo(20.6f); it.verticalLineTo(16.4f)
        it.horizontalLineTo(3.4f); it.close()
        it.moveTo(14.4f, 7.6f); it.verticalLineTo(9.4f)
        it.moveTo(14.4f, 11.2f); it.verticalLineTo(12.8f)
        it.moveTo(14.4f, 14.6f); it.verticalLineTo(16.4f)
    }

    /**
     * The outline is symmetric about x 12, running from the nose down the right wing and tail and
     * back up the left side to close at the nose.
     */
    val Plane: ImageVector = stroked("plane") {
        it.moveTo(12.0f, 2.6f)
        it.curveToRelative(1.2f, 0f, 2.0f, 1.2f, 2.0f, 2.6f); it.verticalLineTo(9.4f)
        it.lineTo(21.0f, 13.6f); it.verticalLineTo(16.0f); it.lineTo(14.0f, 14.2f)
        it.verticalLineTo(18.4f); it.lineTo(16.4f, 20.0f); it.verticalLineTo(21.4f)
        it.lineTo(12.0f, 20.4f); it.lineTo(7.6f, 21.4f); it.verticalLineTo(20.0f)
        it.lineTo(10.0f, 18.4f); it.verticalLineTo(14.2f); it.lineTo(3.0f, 16.0f)
        it.verticalLineTo(13.6f); it.lineTo(10.0f, 9.4f); it.verticalLineTo(5.2f)
        it.curveToRelative(0f, -1.4f, 0.8f, -2.6f, 2.0f, -2.6f); it.close()
    }

    val Car: ImageVector = stroked("car") {
        it.moveTo(2.8f, 15.2f); it.verticalLineTo(11.2f); it.lineTo(6.2f, 6.6f)
        it.horizontalLineTo(17.8f); it.lineTo(21.2f, 11.2f); it.verticalLineTo(15.2f)
        it.horizontalLineTo(2.8f); it.close()
        it.moveTo(12.0f, 6.6f); it.verticalLineTo(11.2f)
        circle(it, 7.4f, 17.8f, 1.0f); circle(it, 16.6f, 17.8f, 1.0f)
    }

    val Home: ImageVector = stroked("home") {
        it.moveTo(3.6f, 10.8f); it.lineTo(12.0f, 3.6f); it.lineTo(20.4f, 10.8f)
        it.verticalLineTo(20.4f); it.horizontalLineTo(3.6f); it.close()
        it.moveTo(9.6f, 20.4f); it.verticalLineTo(14.4f); it.horizontalLineTo(14.4f)
        it.verticalLineTo(20.4f)
    }

    val Music: ImageVector = stroked("music") {
        it.moveTo(9.4f, 17.6f); it.verticalLineTo(5.6f); it.lineTo(19.0f, 3.8f)
        it.verticalLineTo(15.4f)
        it.moveTo(9.4f, 9.2f); it.lineTo(19.0f, 7.4f)
        circle(it, 7.0f, 17.6f, 2.4f); circle(it, 16.6f, 15.4f, 2.4f)
    }

    val Pill: ImageVector = stroked("pill") {
        it.moveTo(6.6f, 10.4f); it.lineTo(13.6f, 3.4f)
        // The chord of (7, 7) is about 9.9, twice the 4.95 radius, so each arc is a half circle
        // forming a rounded end of the capsule.
        it.arcToRelative(4.95f, 4.95f, 0f, false, true, 7.0f, 7.0f)
        it.lineTo(13.6f, 17.4f)
        it.arcToRelative(4.95f, 4.95f, 0f, false, true, -7.0f, -7.0f); it.close()
        // The divider is a separate stroke crossing the capsule between the arc centres.
        it.moveTo(10.1f, 6.9f); it.lineTo(17.1f, 13.9f)
    }

    val Cigarette: ImageVector = stroked("cigarette") {
        it.moveTo(2.8f, 14.4f); it.horizontalLineTo(18.2f); it.verticalLineTo(19.8f)
        it.horizontalLineTo(2.8f); it.close()
        it.moveTo(7.2f, 14.4f); it.verticalLineTo(19.8f)
        it.moveTo(16.4f, 3.0f)
        // The smoke curve is an open stroke rising above the body from (16.4, 3.0) to (16.4, 9.0).
        it.curveToRelative(3.0f, 1.8f, 3.0f, 4.2f, 0f, 6.0f)
    }

    val Fork: ImageVector = stroked("fork") {
        it.moveTo(5.6f, 3.4f); it.verticalLineTo(8.6f)
        it.arcToRelative(2.8f, 2.8f, 0f, false, false, 5.6f, 0f); it.verticalLineTo(3.4f)
        it.moveTo(8.4f, 11.4f); it.verticalLineTo(20.6f)
        it.moveTo(17.8f, 20.6f); it.verticalLineTo(3.4f)
        // The right outline is finished by the horizontal line back to x 17.8 rather than by
        // close, so it stays open at the bottom.
        it.curveToRelative(-2.4f, 2.8f, -3.0f, 6.2f, -3.0f, 8.8f)
        it.horizontalLineTo(17.8f)
    }

    val Flag: ImageVector = stroked("flag") {
        it.moveTo(5.4f, 21.0f); it.verticalLineTo(3.4f)
        it.moveTo(5.4f, 4.4f); it.horizontalLineTo(18.6f)
        it.lineTo(15.4f, 8.6f); it.lineTo(18.6f, 12.8f); it.horizontalLineTo(5.4f)
    }

    val Pin: ImageVector = stroked("pin") {
        it.moveTo(12.0f, 21.0f)
        it.curveToRelative(-4.4f, -5.4f, -6.6f, -8.6f, -6.6f, -11.4f)
        it.arcToRelative(6.6f, 6.6f, 0f, false, true, 13.2f, 0f)
        it.curveToRelative(0f, 2.8f, -2.2f, 6.0f, -6.6f, 11.4f); it.close()
        circle(it, 12f, 9.6f, 2.4f)
    }

    val Plus: ImageVector = stroked("plus") {
        it.moveTo(12.0f, 5.5f); it.verticalLineTo(18.5f)
        it.moveTo(5.5f, 12.0f); it.horizontalLineTo(18.5f)
    }

    // --- draw layer ------------------------------------------------------------

    private fun stroked(name: String, block: (PathBuilder) -> Unit): ImageVector {
        // Default size and viewport are both 24, so one path unit equals one dp at natural size.
        val b = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        // The lambda receives the builder as its parameter, so every command an icon issues lands
        // in this single node list.
        val pb = PathBuilder().apply(block)
        // All subpaths share one stroke style and no fill is set, so closed shapes stay outlines.
        b.addPath(
            pathData = pb.nodes,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
        return b.build()
    }

    private fun circle(p: PathBuilder, cx: Float, cy: Float, r: Float) {
        // Starts at the top point, (12, 5) for circle(12, 12, 7), then draws two half arcs down to
        // the bottom and back, since a single arc with equal start and end points draws nothing.
        p.moveTo(cx, cy - r)
        p.arcToRelative(r, r, 0f, true, true, 0f, 2f * r)
        p.arcToRelative(r, r, 0f, true, true, 0f, -2f * r)
        p.close()
    }

    private fun starPoints(p: PathBuilder, cx: Float, cy: Float, outer: Float, inner: Float, points: Int) {
        // Emits 2 × points vertices, alternating outer and inner radii, each 180/points degrees
        // apart; for 5 points that is 10 vertices 36 degrees apart, from −90 through 234.
        repeat(points * 2) { i ->
            val r = if (i % 2 == 0) outer else inner
            // Starting at −90 degrees puts the first outer vertex straight above the centre,
            // because y grows downward.
            val ang = Math.toRadians(-90.0 + i * (180.0 / points))
            val x = cx + r * cos(ang).toFloat()
            val y = cy + r * sin(ang).toFloat()
            // The first vertex opens the subpath and the rest connect to it, so close draws the
            // last edge back to the top point.
            if (i == 0) p.moveTo(x, y) else p.lineTo(x, y)
        }
        p.close()
    }

    private fun rays(p: PathBuilder, cx: Float, cy: Float, from: Float, to: Float, count: Int) {
        repeat(count) { i ->
            val ang = Math.toRadians(i * (360.0 / count))
            val cosA = cos(ang).toFloat()
            val sinA = sin(ang).toFloat()
            // Each ray is its own subpath from radius from to radius to along the same angle, so
            // rays never join.
            p.moveTo(cx + from * cosA, cy + from * sinA)
            p.lineTo(cx + to * cosA, cy + to * sinA)
        }
    }

    /** Glyphs by key; "dot" maps to null. */
    val byKey: Map<String, ImageVector?> = linkedMapOf(
        "dot" to null,
        "ring" to Ring, "check" to Check, "star" to Star, "heart" to Heart, "flag" to Flag,
        "coffee" to Coffee, "glass" to Glass, "fork" to Fork,
        "drop" to Drop, "cigarette" to Cigarette, "pill" to Pill,
        "flame" to Flame, "bolt" to Bolt, "dumbbell" to Dumbbell, "book" to Book, "music" to Music,
        "clock" to Clock, "sun" to Sun, "moon" to Moon, "leaf" to Leaf,
        "bell" to Bell, "cart" to Cart, "card" to Card, "gift" to Gift, "ticket" to Ticket,
        "plane" to Plane, "car" to Car, "home" to Home, "pin" to Pin,
    )

    /** The vector for a pip-icon [key], or null when the key is "dot" or unknown. */
    fun get(key: String): ImageVector? = byKey[key]
}
