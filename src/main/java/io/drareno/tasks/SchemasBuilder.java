/*
 * Completes the class schemas loaded by the mediator loader, then passes them with the store names
 * to the store pool. Each property whose primitive type is UNKNOWN is looked up in the serializer
 * pool by its type class, and a found serializer supplies the stored data type and serializer
 * name. Errors are logged, not rethrown.
 */
package io.drareno.tasks;

import io.drareno.DrarenoLogger;
import io.drareno.DrarenoSerializerPool;
import io.drareno.DrarenoStorePool;
import io.drareno.constants.Type;
import io.drareno.exceptions.internaml.DrarenoMediatorException;
import io.drareno.exceptions.internaml.DrarenoSerializerException;
import io.drareno.interfaces.IDrarenoSerializer;
import io.drareno.loaders.DrarenoMediatorLoader;
import io.drareno.schemas.ClassSchema;
import io.drareno.schemas.PropertySchema;
import io.drareno.utils.SerializerUtil;

import java.util.Map;

public class SchemasBuilder {
    
    /**
     * If loading or a serializer check throws, the error is logged and the store pool never
     * receives the schemas.
     */
    public static void build() {
        try {
            Map<String, ClassSchema> classSchemas = DrarenoMediatorLoader.getClassSchemas();
            for (Map.Entry<String, ClassSchema> entry : classSchemas.entrySet()) {
                checkRegisteredSerializers(entry.getValue());
            }
            // Runs only after every schema has been checked, so the store pool sees the resolved
            // property types.
            DrarenoStorePool.annotationProcessorPassedSchemas(DrarenoMediatorLoader.getStoreNames(), classSchemas);
        } catch(DrarenoMediatorException e) {
            DrarenoLogger.e(e.getMessage());
        } catch(DrarenoSerializerException e) {
            DrarenoLogger.e("No registered serializer found");
        }
    }

    private static void checkRegisteredSerializers(ClassSchema classSchema) throws DrarenoSerializerException {
        for (Map.Entry<String, PropertySchema> entry: classSchema.getPropertySchemas().entrySet()) {
            PropertySchema value = entry.getValue();
            if (value.getPrimitiveType() == Type.UNKNOWN) {
                Class<? extends IDrarenoSerializer> serializer = DrarenoSerializerPool.getSerializer(value.getTypeClass());

                // With no registered serializer, the property keeps UNKNOWN and gets no serializer
                // name.
                if (serializer != null) {
                    value.setPrimitiveType(SerializerUtil.dataTypeOfSerializedObject(serializer));
                    value.setSerializerName(serializer.getName());
                }
            }
        }
    }
}
