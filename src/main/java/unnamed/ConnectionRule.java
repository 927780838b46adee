/*
 * A layout rule that ties one anchor to an edge of its widget. applyConstraints picks the axis
 * from orientation (1 is horizontal, anything else vertical). It then registers the anchor as a
 * dependent of the start or end edge chosen by the margins. It also makes the widget's own start
 * and end anchors depend on the anchor through connect. apply later computes the anchor's value
 * from its first target, and updateDimension copies the resolved value into the widget's position
 * on that axis.
 */
package unnamed;

public final class ConnectionRule extends RuleBase {
    @Override
    public final void apply(Dependency dependency) {
        // Acts only when the anchor is ready and not yet resolved. It scales the first target's
        // value by the multiplier and rounds by adding 0.5 before the int cast. For example, 300
        // with multiplier 0.5 gives 150, and 301 gives (int)151.0 = 151. The cast truncates toward
        // zero, so negative products round differently.
        Anchor anchor = this.anchor;
        if (anchor.ready && !anchor.resolved) {
            Anchor anchor2 = (Anchor) anchor.targets.get(0);
            ConstraintWidget constraintWidget = this.widget;
            this.anchor.resolve((int) ((anchor2.value * ((LayoutParams) constraintWidget).multiplier) + 0.5f));
        }
    }

    @Override
    public final void applyConstraints() {
        ConstraintWidget constraintWidget = this.widget;
        // A margin of -1 means unset; if both margins are set, the start margin wins.
        int startMargin = ((LayoutParams) constraintWidget).startMargin;
        int endMargin = ((LayoutParams) constraintWidget).endMargin;
        int orientation = ((LayoutParams) constraintWidget).orientation;
        if (orientation == 1) {
            if (startMargin != -1) {
                this.anchor.targets.add(this.widget.anchors.horizontal.start);
                this.widget.anchors.horizontal.start.dependents.add(this.anchor);
                this.anchor.offset = startMargin;
            } else if (endMargin != -1) {
                this.anchor.targets.add(this.widget.anchors.horizontal.end);
                this.widget.anchors.horizontal.end.dependents.add(this.anchor);
                // The end margin is stored as a negative offset from the end edge, so a margin of
                // 20 gives offset -20.
                this.anchor.offset = -endMargin;
            } else {
                // With neither margin set, the anchor is flagged wrapContent and targets the end
                // edge without setting an offset.
                this.anchor.wrapContent = true;
                this.anchor.targets.add(this.widget.anchors.horizontal.end);
                this.widget.anchors.horizontal.end.dependents.add(this.anchor);
            }
            connect(this.widget.horizontalAnchor.start);
            connect(this.widget.horizontalAnchor.end);
            return;
        }
        // Any orientation other than 1 lands here and follows the same margin rules on the
        // vertical edges.
        if (startMargin != -1) {
            this.anchor.targets.add(this.widget.anchors.vertical.start);
            this.widget.anchors.vertical.start.dependents.add(this.anchor);
            this.anchor.offset = startMargin;
        } else if (endMargin != -1) {
            this.anchor.targets.add(this.widget.anchors.vertical.end);
            this.widget.anchors.vertical.end.dependents.add(this.anchor);
            this.anchor.offset = -endMargin;
        } else {
            this.anchor.wrapContent = true;
            this.anchor.targets.add(this.widget.anchors.vertical.end);
            this.widget.anchors.vertical.end.dependents.add(this.anchor);
        }
        connect(this.widget.verticalAnchor.start);
        connect(this.widget.verticalAnchor.end);
    }

    @Override
    public final void updateDimension() {
        ConstraintWidget constraintWidget = this.widget;
        if (((LayoutParams) constraintWidget).orientation == 1) {
            // Orientation 1 writes horizontalPosition; any other orientation writes
            // verticalPosition.
            constraintWidget.horizontalPosition = this.anchor.value;
            return;
        }
        constraintWidget.verticalPosition = this.anchor.value;
    }

    @Override
    public final void reset() {
        this.anchor.clear();
    }

    @Override
    public final boolean isResolved() {
        return false;
    }

    /**
     * Links both directions of the graph: this rule's anchor lists the given anchor as a
     * dependent, and the given anchor lists this rule's anchor as a target.
     */
    public final void connect(Anchor anchor) {
        this.anchor.dependents.add(anchor);
        anchor.targets.add(this.anchor);
    }

    public ConnectionRule(ConstraintWidget constraintWidget) {
        super(constraintWidget);
    }
}
