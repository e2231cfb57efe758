/*
 * Saves and looks up string-parsing settings for event or command message specs. The save rejects
 * a null argument, forces the parsing type to "1" and requires a message spec id and a parsing
 * code. It asks ResourceSpecModelService for the spec's event output params, then upserts by spec
 * id and type. The lookup reads by id when one is set, otherwise by spec id and type, defaulting
 * the type to "1" as the save does.
 */
package com.ai.bss.resource.spec.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.resource.spec.dto.MessageSpecParamMappingMetaDto;
import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.repository.MessageParsingRepository;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class MessageParsingServiceImpl implements MessageParsingService {

    @Autowired
    MessageParsingRepository messageParsingRepository;

    @Autowired
    ResourceSpecService resourceSpecService;

    @Autowired
    ResourceSpecModelService resourceSpecModelService;

    @Override
    public MessageParsing saveMessageParsing(MessageParsing messageParsing) {
        if(messageParsing == null){
            throw new BaseException("参数不得为空!");
        }
        // 解析类型固定设置为默认值
        messageParsing.setMessageParsingType("1");

        if(messageParsing.getMessageSpecId()==null){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("消息ID"));
        }
        if(messageParsing.getMessageParsingCode()==null){
            throw new BaseException(ExceptionMsgConsts.paramNotNull("元数据标识"));
        }
        // The returned DTO serves only as an existence check for the message spec; none of its
        // content is copied into the parsing.
        MessageSpecParamMappingMetaDto messageSpecParamMappingMetaDto = resourceSpecModelService.findEventOutputParams(messageParsing.getMessageSpecId());
        if(messageSpecParamMappingMetaDto ==null){
            throw new BaseException(ExceptionMsgConsts.paramNotExist("事件或指令消息类型"));
        }
        // 针对一个事件或指令 只配置一个字符串解析
        MessageParsing oldMessageParsing = messageParsingRepository.findByMessageSpecIdAndMessageParsingType(messageParsing.getMessageSpecId(),messageParsing.getMessageParsingType());
        if(oldMessageParsing!=null){
            // Taking the stored row's id makes save overwrite that row, so repeated saves through
            // this method for one spec leave a single row. For example, saving twice for spec 7
            // keeps one row holding the second payload.
            messageParsing.setId(oldMessageParsing.getId());
        }
        return messageParsingRepository.save(messageParsing);
    }

    @Override
    public MessageParsing findMessageParsing(MessageParsing messageParsing) {
        if(messageParsing == null){
            throw new BaseException("参数不得为空!");
        }
        // Spring's StringUtils.isEmpty on a non-String value is true only for null, so any set id
        // takes priority over the spec id.
        if(!StringUtils.isEmpty(messageParsing.getId())){
            return messageParsingRepository.findById(messageParsing.getId());
        }else if(!StringUtils.isEmpty(messageParsing.getMessageSpecId())){
            String messageParsingType=messageParsing.getMessageParsingType();
            // Defaulting to "1" matches the type that saveMessageParsing always stores, so a
            // lookup sent without a type still finds saved rows.
            if(StringUtils.isEmpty(messageParsingType)){
                messageParsingType="1";
            }
            return messageParsingRepository.findByMessageSpecIdAndMessageParsingType(messageParsing.getMessageSpecId(),messageParsingType);
        }else{
            // When neither an id nor a spec id is given, the lookup fails instead of returning
            // null.
            throw new BaseException(ExceptionMsgConsts.paramNotNull("消息ID"));
        }
    }


}
