/*
 * Builds a named Transport for one payload type, Encoding and Transformer.
 */
package event;

public interface TransportFactory {

    Transport newTransport(String name, Class payloadType, Encoding encoding, Transformer transformer);
    
}
