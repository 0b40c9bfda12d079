/*
 * Point-in-polygon test by ray casting over a polygon assembled with its Builder. The Builder
 * collects vertices in order, turns each consecutive pair into a LineSegment edge, closes the ring
 * from the last vertex back to the first, and tracks an axis-aligned bounding box; build hands
 * both to the private constructor. contains rejects points outside the box, then casts a segment
 * from just left of the box's bottom-left corner to the point and counts the edges it crosses, an
 * odd count meaning inside.
 */
package com.renvozo.library.uxkit.util.geometry;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon implements Builder Pattern
 */
public class Polygon
{
    private static final String logTag = Polygon.class.getSimpleName() + "2";

    private final List<LineSegment> edges;
    private final BoundingBox bounds;

    private Polygon(List<LineSegment> edges, BoundingBox bounds)
    {
        this.edges = edges;
        this.bounds = bounds;
    }


    /**
     * 射线法判断点是否在多边形内
     */
    public boolean contains(PointF point)
    {
        boolean isInside = false;

        if (isInsideBounds(point))
        {
            // Example: square (0,0),(10,0),(10,10),(0,10) and point (5,5). The ray starts at
            // (-0.1,0) with slope 5/5.1, about 0.98, and crosses only the left edge, at about
            // (0,0.098). It meets the bottom edge's line at (-0.1,0), outside that edge, and meets
            // the right and top lines beyond the ray's end, so the count is 1 and the point is
            // inside.
            LineSegment ray = createRayTo(point);
            int numIntersections = 0;
            for (LineSegment edge : edges)
            {
                if (intersects(ray, edge))
                {
                    numIntersections++;
                }
            }

            if (numIntersections % 2 == 1)
            {
                isInside = true;
            }
        }

        return isInside;
    }


    /**
     * 判断两条线段是否有交点
     */
    private boolean intersects(LineSegment ray, LineSegment edge)
    {
        // Finds where the two infinite lines meet, then accepts that point only if it lies in both
        // segments' inclusive bounding boxes. Parallel non-vertical lines and two vertical lines
        // produce no intersection and count as no crossing.
        boolean intersects = false;

        PointF intersection = null;


        if (!ray.isVertical() && !edge.isVertical())
        {
            if ((ray.getSlope() - edge.getSlope()) != 0)
            {
                // Solves raySlope * x + rayIntercept = edgeSlope * x + edgeIntercept for x.
                float x = (edge.getIntercept() - ray.getIntercept()) / (ray.getSlope() - edge.getSlope());
                float y = (edge.getSlope() * x) + edge.getIntercept();
                intersection = new PointF(x,y);
            }
        }
        else if (ray.isVertical() && !edge.isVertical())
        {
            // A vertical line has a fixed x, so y comes from the other line's equation.
            float x = ray.getStart().x;
            float y = (edge.getSlope() * x) + edge.getIntercept();
            intersection = new PointF(x,y);
        }
        else if (!ray.isVertical() && edge.isVertical())
        {
            float x = edge.getStart().x;
            float y = (ray.getSlope() * x) + ray.getIntercept();
            intersection = new PointF(x,y);
        }

        if (intersection != null)
        {
            // Both box checks are inclusive, so a meeting point exactly on an endpoint counts as a
            // crossing.
            intersects = edge.isInBounds(intersection) && ray.isInBounds(intersection);
        }

        return intersects;
    }


    private LineSegment createRayTo(PointF point)
    {
        // dx is 1% of the box width, and starting left of minX keeps the ray's start outside the
        // polygon. Example: box x from 0 to 10 gives a start of (-0.1, minY).
        float dx = (bounds.maxX - bounds.minX)/100;
        PointF start = new PointF(bounds.minX - dx, bounds.minY);
        return new LineSegment(start, point);
    }


    private boolean isInsideBounds(PointF point)
    {
        // Points on the box boundary are not rejected here and go on to the ray test.
        if (point.x < bounds.minX || point.x > bounds.maxX || point.y < bounds.minY || point.y > bounds.maxY)
        {
            return false;
        }

        return true;
    }


    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("BoundingBox: [").append(bounds.minX).append(",").append(bounds.minY).append("], [")
                .append(bounds.maxX).append(", ").append(bounds.minY).append("], [")
                .append(bounds.minX).append(", ").append(bounds.maxY).append("], [")
                .append(bounds.maxX).append(", ").append(bounds.maxY).append("]");

        s.append("\nPolygon edges");
        for (LineSegment edge : edges)
        {
            s.append("\n[").append(edge.getStart().x).append(", ").append(edge.getStart().y)
                    .append("] --> [").append(edge.getEnd().x).append(", ").append(edge.getEnd().y).append("]");
        }

        return s.toString();
    }

    /**
     * The infinity defaults are overwritten by the first vertex before the box is ever read.
     */
    private static class BoundingBox
    {
        public float maxX = Float.NEGATIVE_INFINITY;
        public float minX = Float.NEGATIVE_INFINITY;
        public float maxY = Float.NEGATIVE_INFINITY;
        public float minY = Float.NEGATIVE_INFINITY;
    }

    public static class Builder
    {
        private  List<PointF> vertices = new ArrayList<>();
        private List<LineSegment> edges = new ArrayList<>();
        private BoundingBox bounds = null;
        private boolean isFirstPoint = true;
        private boolean closed = false;

        public Builder()
        {
        }

        public Polygon.Builder addVertex(PointF point)
        {
            // Adding a vertex after close() starts a fresh vertex list, but the edges and bounds
            // already collected are kept, so the new ring's edges join the earlier ones in the
            // same polygon.
            if (closed)
            {
                vertices = new ArrayList<>();
                closed = false;
            }

            updateBounds(point);
            vertices.add(point);

            // Each new vertex adds an edge from the previous vertex; the first vertex alone adds
            // none.
            if (vertices.size() > 1)
            {
                LineSegment edge = new LineSegment(vertices.get(vertices.size() - 2), point);
                edges.add(edge);
            }

            return this;
        }

        public Polygon.Builder close()
        {
            checkVertexCount();

            // The closing edge runs from the last vertex back to the first; the closed flag stops
            // build from adding it a second time.
            edges.add(new LineSegment(vertices.get(vertices.size() - 1), vertices.get(0)));
            closed = true;

            return this;
        }

        public Polygon build()
        {
            checkVertexCount();

            // build closes the ring itself when close() was not called, so close() is optional
            // before build.
            if (!closed)
            {
                edges.add(new LineSegment(vertices.get(vertices.size() - 1), vertices.get(0)));
            }

            return new Polygon(edges, bounds);
        }


        /**
         * add Vertex 时更新包围盒
         */
        private void updateBounds(PointF point)
        {
            // The first point sets all four extents, so the box starts as that single point.
            if (isFirstPoint)
            {
                bounds = new BoundingBox();
                bounds.maxX = point.x;
                bounds.minX = point.x;
                bounds.maxY = point.y;
                bounds.minY = point.y;

                isFirstPoint = false;
            }
            else
            {
                // else-if is enough because once the box is set up minX <= maxX, and a point
                // cannot be both above the max and below the min.
                if (point.x > bounds.maxX)
                {
                    bounds.maxX = point.x;
                }
                else if (point.x < bounds.minX)
                {
                    bounds.minX = point.x;
                }

                if (point.y > bounds.maxY)
                {
                    bounds.maxY = point.y;
                }
                else if (point.y < bounds.minY)
                {
                    bounds.minY = point.y;
                }
            }
        }


        private void checkVertexCount()
        {
            // Counts only the current vertex list; with fewer than 3, both close and build throw
            // RuntimeException.
            if (vertices.size() < 3)
            {
                throw new RuntimeException("Polygon must have at least 3 points");
            }
        }

    }

}
