/*
 * Finds or deletes reply-event links by command id or by event id; the finders answer null when no
 * row matches. The derived deletes load and then remove each row, so they need the transaction
 * that @Transactional opens.
 */
package com.ai.bss.resource.spec.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.resource.spec.model.CommReplyEvent;

public interface CommReplyEventRepository extends JpaRepository<CommReplyEvent, Long> {

    CommReplyEvent findByCommandId(Long commandId);

    CommReplyEvent findByEventId(Long eventId);

    @Transactional
    void deleteByCommandId(Long commandId);

    @Transactional
    void deleteByEventId(Long eventId);
}
