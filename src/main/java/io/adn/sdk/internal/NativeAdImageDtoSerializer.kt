/*
 * Converts NativeAdImageDto to and from kotlinx.serialization formats as two required elements:
 * url, a string, and ext, a nullable NativeAdExt. deserialize reads either in one sequential pass
 * or element by element, records each element it sees in a bit field and throws if either one
 * never appeared. serialize writes both elements in index order. Indices 0 and 1 link the
 * descriptor, childSerializers and both methods, so they must change together.
 */
package io.adn.sdk.internal

import io.adn.sdk.internal.data.source.dto.NativeAdExt
import io.adn.sdk.internal.data.source.dto.NativeAdImageDto
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object NativeAdImageDtoSerializer : GeneratedSerializer<NativeAdImageDto> {
  /**
   * Declaring both elements with isOptional false means input must contain both keys, even when
   * ext is null.
   */
  override val descriptor: SerialDescriptor =
    buildClassSerialDescriptor("io.adn.sdk.internal.data.dto.NativeAdImageDto") {
      element("url", String.serializer().descriptor, isOptional = false)
      element("ext", NativeAdExt.serializer().nullable.descriptor, isOptional = false)
    }

  /**
   * The order must match the descriptor indices: String for 0, nullable NativeAdExt for 1.
   */
  override fun childSerializers(): Array<KSerializer<*>> =
    arrayOf(String.serializer(), NativeAdExt.serializer().nullable)

  override fun deserialize(decoder: Decoder): NativeAdImageDto {
    @Suppress("VariableNaming", "VariableMaxLength") val descriptor: SerialDescriptor = descriptor
    val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
    var url: String? = null
    var ext: NativeAdExt? = null
    // Bit 0 records url and bit 1 records ext; for example, input holding only url leaves 0x1.
    var bitField = 0
    // When the format guarantees declared order, both elements are read directly and both bits are
    // set at once.
    if (compositeDecoder.decodeSequentially()) {
      url = compositeDecoder.decodeStringElement(descriptor, 0)
      ext = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, NativeAdExt.serializer(), ext)
      bitField = 0x00000003
    } else {
      var decoding = true
      while (decoding) {
        // Bit 0 marks url and bit 1 marks ext; an index outside 0..1 throws SerializationException.
        when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> decoding = false
          0 -> {
            url = compositeDecoder.decodeStringElement(descriptor, 0)
            bitField = bitField or 0x00000001
          }

          1 -> {
            ext = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, NativeAdExt.serializer(), ext)
            bitField = bitField or 0x00000002
          }

          else -> throw SerializationException("An unknown field for index $index")
        }
      }
    }
    compositeDecoder.endStructure(descriptor)
    // Both elements are required.
    if (bitField and 0x00000003 != 0x00000003) {
      // The missing field is derived from the unset bits; for example, a bitField of 0x2 reports
      // url as missing.
      throwMissingFieldException(bitField, 0x00000003, descriptor)
    }
    // url!! cannot throw here because the bit-0 check passed, and ext may legitimately be null.
    return NativeAdImageDto(url = url!!, ext = ext)
  }

  override fun serialize(encoder: Encoder, value: NativeAdImageDto) {
    @Suppress("VariableNaming", "VariableMaxLength") val descriptor: SerialDescriptor = descriptor
    val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
    compositeEncoder.encodeStringElement(descriptor, 0, value.url)
    // ext is written even when it is null, which keeps output consistent with its non-optional
    // descriptor element.
    compositeEncoder.encodeNullableSerializableElement(descriptor, 1, NativeAdExt.serializer(), value.ext)
    compositeEncoder.endStructure(descriptor)
  }
}
