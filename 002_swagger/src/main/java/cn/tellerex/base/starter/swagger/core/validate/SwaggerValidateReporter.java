/*
 * Collects validation messages from all the plugins and raises them together, in one exception,
 * when validate is called.
 */
package cn.tellerex.base.starter.swagger.core.validate;

import cn.tellerex.base.starter.swagger.exceptions.IllegalApiModelException;

import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class SwaggerValidateReporter {

    /**
     * Created on the first message. It keeps insertion order and stores duplicate texts once;
     * nothing clears it, so validate throws again on each later call.
     */
    private Set<String> illegalMessage;

    public void addMessage(String message) {
        if (illegalMessage == null) {
            illegalMessage = Sets.newLinkedHashSet();
        }
        illegalMessage.add(message);
    }

    public void validate() {
        if (CollectionUtils.isNotEmpty(illegalMessage)) {
            String message = StringUtils.join(illegalMessage, "\n");
            throw new IllegalApiModelException("\n" + message);
        }
    }
}
