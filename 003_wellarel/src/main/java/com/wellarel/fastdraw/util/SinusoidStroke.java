/*
 * Draws any shape's outline as a sine wave running along the path, then hands that wavy path to a
 * wrapped stroke to get the final outline. The shape is flattened into straight segments and
 * walked twice. The first pass only adds up the path length. From that length it works out a
 * wavelength that fits a whole number of waves. The second pass places points along each segment,
 * pushed sideways by the sine of the distance covered so far.
 */
package com.wellarel.fastdraw.util;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Amplitude is the sideways offset in user-space units, and wavelength is the target distance
 * along the path for one full wave.
 */
public class SinusoidStroke implements Stroke
{
    private double amplitude;
    private double wavelength;
    private Stroke stroke;
    /**
     * Number of points placed per wave, which also sets the flattening tolerance and the step
     * length along each segment.
     */
    private final static int ptsPerWave = 12;

    public SinusoidStroke(Stroke stroke, double amplitude, double wavelength)
    {
        this.stroke = stroke;
        this.amplitude = amplitude;
        this.wavelength = wavelength;
    }

    /**
     * Both passes read fresh iterators over the same shape, so the shape must yield the same path
     * each time it is asked.
     */
    public Shape createStrokedShape(Shape shape)
    {
        GeneralPath result = new GeneralPath();

        // A curve is flattened to within one twelfth of a wave, so curved edges carry about as
        // many points as the wave needs.
        double dw = wavelength / ptsPerWave;
        PathIterator iterator = new FlatteningPathIterator(shape.getPathIterator(null), dw);
        double[] points = new double[6];
        double lastX = 0;
        double lastY = 0;
        double startX = 0;
        double startY = 0;
        double thisX = 0;
        double thisY = 0;
        int nseg;
        double hyp;
        double height;

        // First pass: measure the total length so a whole number of waves fits the path
        double distance = 0;
        while (!iterator.isDone())
        {
            // FlatteningPathIterator yields only move, line and close segments. An open closing
            // edge is measured as a line back to the subpath start before the close.
            int type = iterator.currentSegment(points);
            // Exact double comparison: a close whose last point already equals the subpath start
            // adds no extra edge.
            boolean closing = type == PathIterator.SEG_CLOSE && (lastX != startX || lastY != startY);
            if (closing)
            {
                type = PathIterator.SEG_LINETO;
                points[0] = startX;
                points[1] = startY;
            }
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    lastX = points[0];
                    lastY = points[1];
                    startX = lastX;
                    startY = lastY;
                    break;

                case PathIterator.SEG_LINETO:
                    thisX = points[0];
                    thisY = points[1];
                    distance += Math.hypot(thisX - lastX, thisY - lastY);
                    lastX = thisX;
                    lastY = thisY;
                    break;
            }
            // On a synthesized closing edge the iterator is not advanced, so the same close
            // segment is read again next loop; by then last equals start, so it counts as a plain
            // close.
            if (!closing) iterator.next();
        }

        iterator = new FlatteningPathIterator(shape.getPathIterator(null), dw);
        // Example: a length of 100 with a wavelength of 30 gives round(3.33) = 3 waves, so each
        // wave becomes 33.33 long. A length of 10 rounds to 0 waves, which divides to infinity and
        // falls back to the requested wavelength.
        double adjustedWavelength = distance / Math.round(distance / wavelength);
        if (Double.isInfinite(adjustedWavelength))
        {
            adjustedWavelength = wavelength;
        }
        dw = adjustedWavelength / ptsPerWave;
        distance = 0;
        while (!iterator.isDone())
        {
            int type = iterator.currentSegment(points);
            // An open closing edge is waved as a line back to the subpath start before the close.
            boolean closing = type == PathIterator.SEG_CLOSE && (lastX != startX || lastY != startY);
            if (closing)
            {
                type = PathIterator.SEG_LINETO;
                points[0] = startX;
                points[1] = startY;
            }
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    lastX = points[0];
                    lastY = points[1];
                    startX = lastX;
                    startY = lastY;
                    result.moveTo((float) lastX, (float) lastY);
                    break;

                case PathIterator.SEG_LINETO:
                    thisX = points[0];
                    thisY = points[1];
                    double dx = thisX - lastX;
                    double dy = thisY - lastY;
                    hyp = Math.hypot(dx, dy);
                    // At least one step is taken, truncating otherwise; a 10-unit segment with dw
                    // 2.78 gets 3 steps.
                    nseg = (int) Math.max(hyp / dw, 1);
                    for (int i = 1; i <= nseg; i++)
                    {
                        // The phase uses the running distance along the whole path, so the wave
                        // carries on smoothly across segment joins.
                        height = Math.sin((distance + hyp * i / nseg) / adjustedWavelength * 2 * Math.PI) * amplitude;
                        // A zero-length segment has no direction to offset along, so it adds no
                        // points.
                        if (hyp != 0)
                        {
                            // Offset the point perpendicular to the segment
                            result.lineTo((float) (lastX + dx * i / nseg + height * dy / hyp),
                                    (float) (lastY + dy * i / nseg - height * dx / hyp));
                        }
                    }
                    distance += hyp;
                    lastX = thisX;
                    lastY = thisY;
                    break;

                case PathIterator.SEG_CLOSE:
                    result.closePath();
                    break;
            }
            // As in the first pass, the close is re-read after its synthetic line so the subpath
            // is then closed with closePath.
            if (!closing) iterator.next();
        }
        // Width, caps and joins of the result come from the wrapped stroke; this class only shapes
        // the centre line.
        return stroke.createStrokedShape(result);
    }
}
