package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.CommReplyEvent;

/**
 * Reply events can be found by their own id, by command id or by event id; deletion is by command
 * id or by event id.
 */
public interface CommReplyEventService {

    CommReplyEvent saveCommReplyEvent(CommReplyEvent commReplyEvent);

    CommReplyEvent findById(Long id);

    CommReplyEvent findByCommandId(Long commandId);

    CommReplyEvent findByEventId(Long eventId);

    void deleteByCommandId(Long commandId);

    void deleteByEventId(Long eventId);

}
