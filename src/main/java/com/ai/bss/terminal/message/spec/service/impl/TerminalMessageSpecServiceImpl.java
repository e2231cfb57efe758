package com.ai.bss.terminal.message.spec.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.repository.TerminalMessageSpecRepository;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

/**
 * Terminal message spec service over TerminalMessageSpecRepository; product-scoped finders need a product id.
 */
@Service
public class TerminalMessageSpecServiceImpl implements TerminalMessageSpecService {

    @Autowired
    TerminalMessageSpecRepository terminalMessageSpecRepository;

    /**
     * All of the product's message specs for a null or empty topic, otherwise those with the topic
     * AND the product. The list is mutable.
     */
    @Override
    public List<TerminalMessageSpec> findByMessageTopicOrResoureSpecId(String messageTopic, Long resourceSpecId) {
        if (resourceSpecId == null) {
            return new ArrayList<>();
        }
        if (messageTopic == null || messageTopic.isEmpty()) {
            return new ArrayList<>(terminalMessageSpecRepository.findByResourceSpecId(resourceSpecId));
        }
        return new ArrayList<>(
                terminalMessageSpecRepository.findByMessageTopicAndResourceSpecId(messageTopic, resourceSpecId));
    }

    /**
     * Message specs whose spec code starts with the given code.
     */
    @Override
    public List<TerminalMessageSpec> findTerminalMessageSpecBySpecCode(String specCode) {
        if (specCode == null) {
            return new ArrayList<>();
        }
        return terminalMessageSpecRepository.findBySpecCodePrefix(specCode);
    }

    @Override
    public TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId) {
        if (resourceSpecId == null) {
            return null;
        }
        return first(terminalMessageSpecRepository.findByMessageTopicAndResourceSpecId(messageTopic, resourceSpecId));
    }

    @Override
    public TerminalMessageSpec findByMessageTopicAndResourceSpecIdAndSpecIdNot(String messageTopic,
            Long resourceSpecId, Long specId) {
        if (resourceSpecId == null) {
            return null;
        }
        return first(terminalMessageSpecRepository.findByMessageTopicAndResourceSpecIdAndSpecIdNot(messageTopic,
                resourceSpecId, specId));
    }

    @Override
    public TerminalMessageSpec findByMessageCodeAndResourceSpecId(String messageCode, Long resourceSpecId) {
        if (resourceSpecId == null) {
            return null;
        }
        return first(terminalMessageSpecRepository.findByMessageCodeAndResourceSpecId(messageCode, resourceSpecId));
    }

    @Override
    public TerminalMessageSpec findByMessageCodeAndResourceSpecIdAndSpecIdNot(String messageCode,
            Long resourceSpecId, Long specId) {
        if (resourceSpecId == null) {
            return null;
        }
        return first(terminalMessageSpecRepository.findByMessageCodeAndResourceSpecIdAndSpecIdNot(messageCode,
                resourceSpecId, specId));
    }

    /**
     * A new spec (null id) is persisted as the given instance, so its id is set on the argument.
     */
    @Override
    @Transactional
    public TerminalMessageSpec saveTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec) {
        return terminalMessageSpecRepository.save(terminalMessageSpec);
    }

    /**
     * Deletes the spec (and its characteristic uses) by id; an already deleted spec is ignored.
     */
    @Override
    @Transactional
    public void deleteTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec) {
        if (terminalMessageSpec != null) {
            deleteBySpecId(terminalMessageSpec.getSpecId());
        }
    }

    @Override
    public TerminalMessageSpec findTerminalMessageSpecById(Long specId) {
        return findBySpecId(specId);
    }

    /**
     * The base message types (no product) of exactly this message spec type.
     */
    @Override
    public List<TerminalMessageSpec> findBaseMessageSpecByMessageSpecType(String messageSpecType) {
        return terminalMessageSpecRepository.findByResourceSpecIdIsNullAndMessageSpecType(messageSpecType);
    }

    @Override
    public TerminalMessageSpec findBySpecIdAndResourceSpecId(Long specId, Long resourceSpecId) {
        if (specId == null || resourceSpecId == null) {
            return null;
        }
        return first(terminalMessageSpecRepository.findBySpecIdAndResourceSpecId(specId, resourceSpecId));
    }

    @Override
    public TerminalMessageSpec findBySpecId(Long specId) {
        if (specId == null) {
            return null;
        }
        return terminalMessageSpecRepository.findById(specId).orElse(null);
    }

    @Override
    @Transactional
    public void deleteBySpecId(Long specId) {
        if (specId == null) {
            return;
        }
        terminalMessageSpecRepository.findById(specId).ifPresent(terminalMessageSpecRepository::delete);
    }

    /**
     * The product's message specs whose type starts with the given type (a full code matches itself).
     */
    @Override
    public List<TerminalMessageSpec> findByResourceSpecIdAndMessageSpecType(Long resourceSpecId,
            String messageSpecType) {
        if (resourceSpecId == null || messageSpecType == null) {
            return new ArrayList<>();
        }
        return terminalMessageSpecRepository.findByResourceSpecIdAndMessageSpecTypePrefix(resourceSpecId,
                messageSpecType);
    }

    private static TerminalMessageSpec first(List<TerminalMessageSpec> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
