/*
 * Declares how a message-parsing record is saved and how one is found from a given MessageParsing.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.MessageParsing;

public interface MessageParsingService {

    MessageParsing saveMessageParsing(MessageParsing messageParsing);

    MessageParsing findMessageParsing(MessageParsing messageParsing);

}
