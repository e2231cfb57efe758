/*
 * Declares lookups, save and delete for terminal message specs, the command and event messages
 * tied to a product through resourceSpecId. List finders return lists and single finders return
 * one spec. The ...SpecIdNot finders leave out one given spec id.
 */
package com.ai.bss.terminal.message.spec.service;

import java.util.List;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

/**
 * Command and event message specs of products; single finders return null when nothing matches.
 */
public interface TerminalMessageSpecService {

    /**
     * In TerminalMessageSpecServiceImpl, a null product gives an empty list, and a non-empty topic
     * narrows the product's specs to that topic.
     */
    List<TerminalMessageSpec> findByMessageTopicOrResoureSpecId(String messageTopic, Long resourceSpecId);

    List<TerminalMessageSpec> findTerminalMessageSpecBySpecCode(String specCode);

    TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId);

    /**
     * Leaves out the spec with the given id, so a spec being updated does not match itself.
     */
    TerminalMessageSpec findByMessageTopicAndResourceSpecIdAndSpecIdNot(String messageTopic, Long resourceSpecId,
            Long specId);

    TerminalMessageSpec findByMessageCodeAndResourceSpecId(String messageCode, Long resourceSpecId);

    TerminalMessageSpec findByMessageCodeAndResourceSpecIdAndSpecIdNot(String messageCode, Long resourceSpecId,
            Long specId);

    TerminalMessageSpec saveTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec);

    void deleteTerminalMessageSpec(TerminalMessageSpec terminalMessageSpec);

    TerminalMessageSpec findTerminalMessageSpecById(Long specId);

    List<TerminalMessageSpec> findBaseMessageSpecByMessageSpecType(String messageSpecType);

    TerminalMessageSpec findBySpecIdAndResourceSpecId(Long specId, Long resourceSpecId);

    TerminalMessageSpec findBySpecId(Long specId);

    void deleteBySpecId(Long specId);

    List<TerminalMessageSpec> findByResourceSpecIdAndMessageSpecType(Long resourceSpecId, String messageSpecType);
}
