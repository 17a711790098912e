/*
 * Serializes BigDecimal values with the behaviour inherited from NumberSerializer and adds nothing
 * of its own.
 */
package io.drareno.serializers.custom.numbers;

import java.math.BigDecimal;

public class BigDecimalSerializer extends NumberSerializer<BigDecimal> {
}
