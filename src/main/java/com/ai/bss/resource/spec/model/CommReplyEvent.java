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
 * Links a command message spec to the event that carries its reply (res_comm_reply_event).
 */
@Getter
@Setter
@Entity
@Table(name = "res_comm_reply_event")
public class CommReplyEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "COMMAND_ID")
    private Long commandId;

    @Column(name = "EVENT_ID")
    private Long eventId;
}
