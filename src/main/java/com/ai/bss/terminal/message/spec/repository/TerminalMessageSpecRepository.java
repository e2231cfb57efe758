/*
 * Looks up a product's message specs by topic, code or type. The SpecIdNot variants leave out the
 * spec being edited, for uniqueness checks.
 */
package com.ai.bss.terminal.message.spec.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

/**
 * Terminal message specs (res_terminal_message_spec joined to cb_spec).
 */
public interface TerminalMessageSpecRepository extends JpaRepository<TerminalMessageSpec, Long> {

    List<TerminalMessageSpec> findByResourceSpecId(Long resourceSpecId);

    List<TerminalMessageSpec> findByMessageTopicAndResourceSpecId(String messageTopic, Long resourceSpecId);

    List<TerminalMessageSpec> findByMessageTopicAndResourceSpecIdAndSpecIdNot(String messageTopic,
            Long resourceSpecId, Long specId);

    List<TerminalMessageSpec> findByMessageCodeAndResourceSpecId(String messageCode, Long resourceSpecId);

    List<TerminalMessageSpec> findByMessageCodeAndResourceSpecIdAndSpecIdNot(String messageCode,
            Long resourceSpecId, Long specId);

    List<TerminalMessageSpec> findBySpecIdAndResourceSpecId(Long specId, Long resourceSpecId);

    /**
     * Selects only rows with no product, filtered by exact type.
     */
    List<TerminalMessageSpec> findByResourceSpecIdIsNullAndMessageSpecType(String messageSpecType);

    /**
     * Prefix match: concat(?1, '%') with "AB" matches "AB" and "ABC", and any % or _ inside the
     * argument also acts as a wildcard.
     */
    @Query("select t from TerminalMessageSpec t where t.specCode like concat(?1, '%')")
    List<TerminalMessageSpec> findBySpecCodePrefix(String specCodePrefix);

    /**
     * Applies the same prefix rule to messageSpecType within one product; a null resourceSpecId is
     * compared with = and so matches no row.
     */
    @Query("select t from TerminalMessageSpec t where t.resourceSpecId = ?1 and t.messageSpecType like concat(?2, '%')")
    List<TerminalMessageSpec> findByResourceSpecIdAndMessageSpecTypePrefix(Long resourceSpecId,
            String messageSpecTypePrefix);
}
