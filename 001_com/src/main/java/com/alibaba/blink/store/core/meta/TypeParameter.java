package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.io.Serializable;

/**
 * The parameters a column type carries besides its type: precision and scale of a decimal, the
 * time zone of a timestamp.
 */
@InterfaceAudience.Public
public abstract class TypeParameter implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored parameters readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Precision and scale of a DECIMAL column.
     */
    public static class DecimalTypeParameters extends TypeParameter {

        private static final long serialVersionUID = 1L;

        private final int precision;
        private final int scale;

        /**
         * Stored as given; nothing checks that the values are positive or that scale fits within
         * precision.
         */
        public DecimalTypeParameters(int precision, int scale) {
            this.precision = precision;
            this.scale = scale;
        }

        public int getPrecision() {
            return precision;
        }

        public int getScale() {
            return scale;
        }
    }

    /**
     * Time zone of a TIMESTAMP column.
     */
    public static class TimeTypeParameters extends TypeParameter {

        private static final long serialVersionUID = 1L;

        private final String timezone;

        /**
         * The zone is kept as text and not parsed here; null is accepted.
         */
        public TimeTypeParameters(String timezone) {
            this.timezone = timezone;
        }

        public String getTimezone() {
            return timezone;
        }
    }
}
