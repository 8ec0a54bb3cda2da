/*
 * Creates converter chains; NULL builds one whose converters return each molecule unchanged,
 * whatever definition or parameters they were added with.
 */
package beldetia.jchem.ws2base.mapping.converters;

import beldetia.jchem.ws2base.dto.ChMolecule;

import java.util.concurrent.ExecutionException;

public interface MolConverterChainFactory {
  MolConverterChainFactory NULL = () -> {
    // With no converter added, convert on this chain still returns null.
    return new AbstractMolConverterChain() {
      @Override
      protected MolConverter<?> getConverter(String converterDefinition) throws ExecutionException {
        return new MolConverter<Object>(Object.class) {
          @Override
          protected ChMolecule convert(ChMolecule input, Object params) throws Exception {
            return input;
          }
        };
      }
    };
  };

  AbstractMolConverterChain newConverterChain();
}
