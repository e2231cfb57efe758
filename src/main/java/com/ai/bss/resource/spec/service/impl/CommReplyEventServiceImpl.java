/*
 * Spring service that hands command reply events straight to CommReplyEventRepository: save,
 * lookup by id, command id or event id, and delete by command id or event id. Every method except
 * the command id lookup adds no logic of its own.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.model.CommReplyEvent;
import com.ai.bss.resource.spec.repository.CommReplyEventRepository;
import com.ai.bss.resource.spec.service.CommReplyEventService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommReplyEventServiceImpl implements CommReplyEventService {

    @Autowired
    CommReplyEventRepository commReplyEventRepository;

    @Override
    public CommReplyEvent saveCommReplyEvent(CommReplyEvent commReplyEvent) {
        return commReplyEventRepository.save(commReplyEvent);
    }

    @Override
    public CommReplyEvent findById(Long id) {
        // Optional.get throws NoSuchElementException when no row has this id. The command and
        // event lookups instead return whatever the repository returns.
        return commReplyEventRepository.findById(id).get();
    }

    @Override
    public CommReplyEvent findByCommandId(Long commandId) {
        // A null command id returns null without a query; the event id lookup and the deletes pass
        // their ids on unchecked.
        if(commandId == null){
            return null;
        }
        return commReplyEventRepository.findByCommandId(commandId);
    }

    @Override
    public CommReplyEvent findByEventId(Long eventId) {
        return commReplyEventRepository.findByEventId(eventId);
    }

    @Override
    public void deleteByCommandId(Long commandId) {
        commReplyEventRepository.deleteByCommandId(commandId);
    }

    @Override
    public void deleteByEventId(Long eventId) {
        commReplyEventRepository.deleteByEventId(eventId);
    }
}
