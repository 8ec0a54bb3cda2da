/* Stand-in for the connect-common library's ValidatorAspect: runs bean validation (see README, "Stand-ins"). */
package com.beldetia.connect.common.validation;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

public final class ValidatorAspect {

    private ValidatorAspect() {
    }

    /**
     * Validates each object in turn and throws for the first one with constraint violations,
     * naming each violated property and its message.
     */
    public static void validateObjects(Validator validator, Object... objects) {
        for (Object object : objects) {
            Set<ConstraintViolation<Object>> violations = validator.validate(object);
            if (!violations.isEmpty()) {
                String message = violations.stream()
                        .map(violation -> violation.getPropertyPath() + " " + violation.getMessage())
                        .collect(Collectors.joining(", "));
                throw new ConstraintViolationException(message, violations);
            }
        }
    }
}
