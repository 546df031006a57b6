/*
 * Builds an ordered map from each enum constant to its description, which the model and parameter
 * enum plugins append to descriptions as JSON. Each constant is described by the first source that
 * applies: its @ApiModelProperty, its DescribableEnum description, or a map of the enum's own
 * instance fields.
 */
package cn.tellerex.base.starter.swagger.core.plugin;

import cn.tellerex.common.enums.DescribableEnum;

import com.google.common.collect.Maps;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractEnumBuilderPlugin {

    /**
     * Constants go into a LinkedHashMap in declaration order, so the map keeps that order. If two
     * constants produce the same key, the later one replaces the earlier value.
     */
    Map<String, Object> getEnumDescriptionMap(Class<?> enumType) {
        Map<String, Object> extentClassInfo = Maps.newLinkedHashMap();
        Object[] enumConstants = enumType.getEnumConstants();
        for (Object enumConstant : enumConstants) {
            try {
                // The field is looked up by the constant's name. If the lookup or a field read
                // throws, the catch below leaves that constant out of the map.
                Field field = enumType.getField(((Enum<?>) enumConstant).name());
                ApiModelProperty apiModelProperty = field.getAnnotation(ApiModelProperty.class);
                if (apiModelProperty != null) {
                    // A blank annotation name falls back to toString(). For example, a constant ON
                    // annotated with name "" and value "on" gives the entry "ON" -> "on".
                    String name = StringUtils.isBlank(apiModelProperty.name()) ? enumConstant.toString() : apiModelProperty.name();
                    extentClassInfo.put(name, apiModelProperty.value());
                } else if (enumConstant instanceof DescribableEnum) {
                    extentClassInfo.put(enumConstant.toString(), ((DescribableEnum) enumConstant).getDesc());
                } else {
                    // Example: a constant ON(1, "on") with fields code and desc becomes the entry
                    // "ON" -> {code=1, desc=on}.
                    Map<String, Object> extentObjectInfo = Maps.newLinkedHashMap();
                    for (Field f : enumType.getDeclaredFields()) {
                        // Skipping enum-constant and synthetic fields keeps the other constants
                        // and the enum's synthetic values array out of each constant's field map.
                        if (f.isEnumConstant() || f.isSynthetic()) {
                            continue;
                        }
                        // setAccessible lets private fields be read. Any failure here or in f.get
                        // is swallowed by the catch, which drops the whole constant from the
                        // result.
                        f.setAccessible(true);
                        extentObjectInfo.put(f.getName(), f.get(enumConstant));
                    }
                    extentClassInfo.put(enumConstant.toString(), extentObjectInfo);
                }
            } catch (Throwable e) {
                //ignore
            }
        }
        return extentClassInfo;
    }
}
