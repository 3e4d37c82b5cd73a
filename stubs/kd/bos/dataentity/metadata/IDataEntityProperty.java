// Stand-in for the host platform (kd.bos), not the real thing.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
