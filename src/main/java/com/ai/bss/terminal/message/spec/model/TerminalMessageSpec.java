package com.ai.bss.terminal.message.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import com.ai.bss.business.spec.model.BusinessSpec;

import lombok.Getter;
import lombok.Setter;

/**
 * A command or event message of a product (res_terminal_message_spec); rows with no product are
 * the base message types that product messages are parented to.
 */
@Getter
@Setter
@Entity
@Table(name = "res_terminal_message_spec")
@PrimaryKeyJoinColumn(name = "SPEC_ID")
public class TerminalMessageSpec extends BusinessSpec {

    @Column(name = "MESSAGE_CODE")
    private String messageCode;

    @Column(name = "MESSAGE_TOPIC")
    private String messageTopic;

    @Column(name = "MESSAGE_SPEC_TYPE")
    private String messageSpecType;

    @Column(name = "RESOURCE_SPEC_ID")
    private Long resourceSpecId;

    @Column(name = "UP_SPEC_ID")
    private Long upSpecId;

    @Column(name = "IS_ASSET_MESSAGE_SPEC")
    private String isAssetMessageSpec;

    @Column(name = "MESSAGE_PROCESS_META_ID")
    private String messageProcessMetaId;

    @Column(name = "REQUIRED")
    private String required;
}
