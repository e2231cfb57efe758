package com.ai.bss.resource.spec.repository;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

import com.ai.bss.resource.spec.model.MessageParsing;

/**
 * A plain Repository: findById answers the entity (or null), not an Optional.
 */
public interface MessageParsingRepository extends Repository<MessageParsing, Long> {

    MessageParsing save(MessageParsing messageParsing);

    MessageParsing findByMessageSpecIdAndMessageParsingType(Long messageSpecId, String messageParsingType);

    @Query("select m from MessageParsing m where m.id = ?1")
    MessageParsing findById(Long id);
}
