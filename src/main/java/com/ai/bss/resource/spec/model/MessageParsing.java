/*
 * Maps one parsing setting per row, keyed by a database identity id that stays null until the row
 * is saved. MessageParsingRepository finds a row by messageSpecId together with
 * messageParsingType.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * How a message spec's payload is parsed (res_message_parsing): one row per message spec and type.
 */
@Getter
@Setter
@Entity
@Table(name = "res_message_parsing")
public class MessageParsing {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    /**
     * A plain id column, not a JPA association, so saving or loading this row never touches the
     * message spec itself.
     */
    @Column(name = "MESSAGE_SPEC_ID")
    private Long messageSpecId;

    @Column(name = "MESSAGE_PARSING_TYPE")
    private String messageParsingType;

    @Column(name = "MESSAGE_PARSING_CODE")
    private String messageParsingCode;
}
