/*
 * Declares product model operations covering characteristic uses, terminal message specs, event
 * and command parameter mappings, and function definitions. Characteristic uses are listed by a
 * filter DTO, by spec id, or by spec id plus an isCustomized flag. They are found either by spec
 * id with a code or by their own id, and deleting one needs both the spec id and its id. Event
 * output and command input parameters are each fetched by id. A function definition is obtained
 * either from a spec DTO or by importing a string.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.characteristic.spec.model.CharacteristicSpec;
import com.ai.bss.resource.spec.dto.CharacteristicSpecDto;
import com.ai.bss.resource.spec.dto.FunctionDefinitionParentDto;
import com.ai.bss.resource.spec.dto.MessageSpecParamMappingMetaDto;
import com.ai.bss.resource.spec.dto.ResourceSpecDto;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;

import java.util.List;

public interface ResourceSpecModelService {

    List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(CharacteristicSpecDto characteristicSpecDto);

    CharacteristicSpecDto findCharacteristicSpecDto(Long specId, String code);

    void deleteBusinessSpecCharacteristicUse(Long specId, Long id);

    CharacteristicSpec saveBusinessSpecCharacteristicUse(CharacteristicSpecDto characteristicSpecDto);

    CharacteristicSpec updateBusinessSpecCharacteristicUse(CharacteristicSpecDto characteristicSpecDto);

    List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(Long specId);

    List<CharacteristicSpecDto> findBusinessSpecCharacteristicUseList(Long specId, Long isCustomized);

    CharacteristicSpecDto findCharacteristicSpecDto(Long id);

    TerminalMessageSpecDto saveTerminalMessageSpec(TerminalMessageSpecDto terminalMessageSpecDto);

    TerminalMessageSpecDto updateTerminalMessageSpec(TerminalMessageSpecDto terminalMessageSpecDto);

    void deleteTerminalMessageSpec(TerminalMessageSpecDto terminalMessageSpecDto);

    List<TerminalMessageSpecDto> findTerminalMessageSpecDtoList(TerminalMessageSpecDto terminalMessageSpecDto);

    TerminalMessageSpecDto findTerminalMessageSpecDto(Long id);

    MessageSpecParamMappingMetaDto findEventOutputParams(Long id);

    MessageSpecParamMappingMetaDto findCommandInputParams(Long id);

    FunctionDefinitionParentDto getFunctionDefinitionDto(ResourceSpecDto resourceSpecDto);

    FunctionDefinitionParentDto importObjectModel(String data);
}
