/*
 * Holds a named range's bounds, percent and count as immutable public fields, and gives it value
 * equality, hashing and a readable string form through Guava helpers.
 */
package app.range;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public final class ValueRange {
    public final String name;
    public final double maxBound;
    public final double minBound;
    public final double percent;
    public final int count;

    /**
     * Takes minBound before maxBound, unlike the field order, and nothing checks that minBound is
     * at most maxBound.
     */
    public ValueRange(String name, double minBound, double maxBound, double percent, int count) {
        this.name = name;
        this.minBound = minBound;
        this.maxBound = maxBound;
        this.percent = percent;
        this.count = count;
    }

    @Override
    public final boolean equals(Object object) {
        // A null argument fails instanceof, so equals returns false for it.
        if (!(object instanceof ValueRange)) {
            return false;
        }

        ValueRange other = (ValueRange) object;
        // Percent is compared with Double.compare, so two NaN percents count as equal, while the
        // bounds use ==.
        return Objects.equal(this.name, other.name)
                && this.maxBound == other.maxBound
                && this.minBound == other.minBound
                && this.count == other.count
                && Double.compare(this.percent, other.percent) == 0;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.name, this.maxBound, this.minBound, this.percent, this.count);
    }

    @Override
    public final String toString() {
        // Lists fields in constructor order, with min before max.
        return MoreObjects.toStringHelper(this)
                .add("name", this.name)
                .add("minBound", this.minBound)
                .add("maxBound", this.maxBound)
                .add("percent", this.percent)
                .add("count", this.count)
                .toString();
    }
}
